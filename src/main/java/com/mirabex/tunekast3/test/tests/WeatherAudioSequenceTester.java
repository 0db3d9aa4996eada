/*
 * Loads named weather test payloads from an XML asset and serves one of them as test data. When
 * point 100 fires with a SplashActivity, the shared list is cleared and a background thread parses
 * testing/weather_test_data.xml into TestDataItems. For id 7029, prepareTestData returns the text
 * of the item with a fixed id. It falls back to the model if loading has not finished or found no
 * match. The list is guarded by its own lock because the loader thread and lookups share it.
 */
package com.mirabex.tunekast3.test.tests;

import android.content.Context;

import com.mirabex.tunekast3.activities.SplashActivity;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.utils.SimpleTester;
import com.axhive.logging.LogFactory;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WeatherAudioSequenceTester extends SimpleTester {

    /**
     * Serves as its own lock; the loader thread and findTestDataById both synchronize on it.
     */
    public ArrayList<TestDataItem> loadedWeatherMasterData = new ArrayList<TestDataItem>();

    public WeatherAudioSequenceTester(TestingHelper testingHelper) {
        super(testingHelper);
    }


    @Override
    public String getName() {
        return "Weather audio sequence tester";
    }

    public void executeTest(int id, final Object... args) {
        switch (id) {
            case 100:
                // Only a SplashActivity in the first argument starts a load; an empty or null args
                // array is skipped.
                if (args != null && args.length > 0)
                    if (args[0] instanceof SplashActivity) {
                        final Context context = (Context) args[0];
                        synchronized (loadedWeatherMasterData) {
                            // Clearing before the parse means lookups made while it runs return
                            // null rather than items from an earlier load.
                            loadedWeatherMasterData.clear();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadWeatherData(context);
                                } catch (Exception ex) {
                                    // A load failure is only logged, leaving the list empty.
                                    LogFactory.get().e(WeatherAudioSequenceTester.class, "Fail to load tests.", ex);
                                }
                            }
                        }).start();
                    }
                break;
        }
    }

    @Override
    public Object prepareTestData(int id, Object model, Object... args) {
        Object result = model;
        switch (id) {
            case 7029: {
                TestDataItem dataItem = findTestDataById("correct new 3 lead + forecast");
                if (dataItem != null) {
                    result = dataItem.data;
                }
            }
            break;
        }
        return result;
    }

    /**
     * Collects items in a local list and swaps them in under one lock, so readers never see a
     * half-filled list.
     */
    public void loadWeatherData(Context context) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputStream inStream = context.getAssets().open("testing/weather_test_data.xml");
        Document doc = db.parse(inStream);
        NodeList nodeList = doc.getElementsByTagName("test");
        ArrayList<TestDataItem> loaded = new ArrayList<TestDataItem>();
        if (nodeList.getLength() > 0) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element) nodeList.item(i);
                TestDataItem item = new TestDataItem();
                item.id = element.getAttribute("id");
                item.description = element.getAttribute("description");
                // Takes the value of the element's first child, normally its text; an element with
                // no children makes item(0) null and throws NullPointerException.
                item.data = element.getChildNodes().item(0).getNodeValue();
                loaded.add(item);
            }
        }
        synchronized (loadedWeatherMasterData) {
            loadedWeatherMasterData.clear();
            loadedWeatherMasterData.addAll(loaded);
        }
        inStream.close();
        System.gc();
    }


    /**
     * Matches ids case-insensitively and returns the first match, or null when nothing matches or
     * the list is empty; id must not be null, since equalsIgnoreCase is called on it.
     */
    public TestDataItem findTestDataById(String id) {
        TestDataItem result = null;
        synchronized (loadedWeatherMasterData) {
            for (TestDataItem item : loadedWeatherMasterData) {
                if (id.equalsIgnoreCase(item.id)) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    public static class TestDataItem {
        public String id;
        public String description;
        public String data;
    }
}
