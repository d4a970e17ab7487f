/* Part of the stand-in for the AndroidX data binding runtime (see ViewDataBinding). */
package androidx.databinding;

public interface DataBindingComponent {
}
