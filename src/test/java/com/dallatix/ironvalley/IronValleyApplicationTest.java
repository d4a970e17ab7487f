/*
 * Checks what the application seeds on start: the available languages en and it, English as the
 * current language, and the two type tables with their ids.
 */
package com.dallatix.ironvalley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallatix.virtuallyyours.core.models.Language;
import com.dallatix.virtuallyyours.core.models.TypeIn;
import com.dallatix.virtuallyyours.core.models.TypeOut;
import com.dallatix.virtuallyyours.core.support.LanguageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IronValleyApplicationTest {

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void startSeedsLanguagesAndTypeCodes() {
        // Robolectric builds the application class named in the manifest, so its start-up has
        // already run here.
        assertTrue(RuntimeEnvironment.getApplication() instanceof IronValleyApplication);

        List<String> codes = new ArrayList<>();
        for (Language language : Language.QueryManager.getAllAvailableLanguages())
            codes.add(language.code);
        assertEquals(List.of("en", "it"), codes);
        assertEquals("en", LanguageManager.Companion.getInstance().getCurrentLanguage().code);

        // ids numbers the codes from 1 in the order given, so BCN maps to 1 and PIN to 7.
        assertEquals(ids("BCN", "MAP_ITM", "EPT", "GPS", "QRC", "SHT_ITM", "PIN"), TypeIn.QueryManager.getTypes());
        assertEquals(ids("MAP", "SHT", "GLR", "VR", "POI", "PAR_SCN", "US_AC"), TypeOut.QueryManager.getTypes());
    }

    /**
     * Builds the expected code-to-id map with ids starting at 1, not 0.
     */
    private static Map<String, Long> ids(String... codes) {
        Map<String, Long> ids = new HashMap<>();
        for (int i = 0; i < codes.length; i++)
            ids.put(codes[i], i + 1L);
        return ids;
    }
}
