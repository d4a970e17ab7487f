/*
 * Lists the available languages and, when one is tapped, makes it the current language and opens a
 * download fragment for it. Each row comes from DataProvider.getLanguages() and carries only id,
 * code and description, so a tap looks the full language up again by its code. The fragment
 * reports back through onUpdateExecuted, which starts the Unity player activity.
 */
package com.dallatix.ironvalley.activities

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.dallatix.ironvalley.R
import com.dallatix.ironvalley.dataprovider.DataProvider
import com.dallatix.ironvalley.dataprovider.LanguageItemViewModel
import com.dallatix.ironvalley.fragments.DownloadFragment
import com.dallatix.ironvalley.support.DataBindingAdapter
import com.dallatix.ironvalley.support.IronValleyActivity
import com.dallatix.virtuallyyours.core.models.Language
import com.dallatix.virtuallyyours.core.support.LanguageManager

class LanguageActivity : IronValleyActivity(), DownloadFragment.IDownloadFragment {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // The `!!` on the language lookup throws if the tapped row's code has no matching
            // language, so every listed code must be resolvable by Language.QueryManager.
            adapter = DataBindingAdapter<LanguageItemViewModel>(
                R.layout.item_language,
                DataProvider.getLanguages(),
                { _, _, itemViewModel ->

                    LanguageManager.getInstance().currentLanguage =
                        Language.QueryManager.getLanguage(itemViewModel.code)!!

                    openFragment(
                        DownloadFragment.newInstance(LanguageManager.getInstance().currentLanguage),
                        DownloadFragment.TAG, false, false, true
                    )
                }
            )
        }
    }

    /**
     * Called by DownloadFragment once its content update is executed; this activity does not
     * finish here, so it stays behind the player activity.
     */
    override fun onUpdateExecuted() {
        startActivity(Intent(this, UnityPlayerActivity::class.java))
    }

}
