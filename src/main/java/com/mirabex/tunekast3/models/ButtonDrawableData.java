/*
 * Describes the images for a button's enabled and pressed states. Each state is a Data entry
 * holding a URL and/or a local file path, plus a name and an md5. Data.Serelizer writes the keys
 * "file", "md5", "name" and "url", and Data.Parser reads the same keys. At the outer level these
 * entries sit under "enabled" and "pressed". Every parser here returns null instead of throwing on
 * empty, malformed or invalid input. The serializers return null for null or invalid objects, so
 * callers must check for null.
 */
package com.mirabex.tunekast3.models;

import android.text.TextUtils;

import com.mirabex.tunekast3.parsers.Serializer;

import org.json.JSONObject;

public class ButtonDrawableData {
    /**
     * One state image. It is valid only if it has a URL or a file path; a name and md5 alone are
     * not enough.
     */
    public static class Data{

        private String url;
        private String md5;
        private String name;
        private String filePath;
        public Data(){
        }

        public Data(String name, String url, String md5, String filePath){
            this.name = name;
            this.url = url;
            this.md5 = md5;
            this.filePath = filePath;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public boolean isValid(){
            return  !TextUtils.isEmpty(getUrl()) || !TextUtils.isEmpty(getFilePath());
        }

        public static class  Parser implements com.mirabex.tunekast3.parsers.Parser<Data> {

            @Override
            public Data parse(String rawData) {
                // Empty input returns null, and any JSON parse error is swallowed, also leaving
                // null.
                Data result = null;
                if (!TextUtils.isEmpty(rawData)) {
                    try {
                        JSONObject object = new JSONObject(rawData);
                        result = parseJson(object);
                    }catch (Exception ignored){}
                }
                return result;
            }

            public Data parseJson(JSONObject item) {
                Data result = new Data();
                // file and url default to null, so missing keys leave them unset. md5 and name
                // default to an empty string.
                result.setFilePath(item.optString("file", null));
                result.setMd5(item.optString("md5", ""));
                result.setName(item.optString("name", ""));
                result.setUrl(item.optString("url", null));
                // An entry with neither a URL nor a file path gives null.
                if (!result.isValid())
                    result = null;
                return result;
            }
        }


        public static class Serelizer implements Serializer<Data, JSONObject>{


            @Override
            public JSONObject serialize(Data objects) {
                JSONObject result = null;
                // Empty fields are left out, so parsing them back gives the parser's defaults.
                if (objects != null && objects.isValid()){
                    try {
                        JSONObject json = new JSONObject();
                        if (!TextUtils.isEmpty(objects.getFilePath()))
                            json.put("file", objects.getFilePath());
                        if (!TextUtils.isEmpty(objects.getMd5()))
                            json.put("md5", objects.getMd5());
                        if (!TextUtils.isEmpty(objects.getName()))
                            json.put("name", objects.getName());
                        if (!TextUtils.isEmpty(objects.getUrl()))
                            json.put("url", objects.getUrl());
                        result = json;
                    }catch (Exception ignored){}

                }
                return result;
            }
        }
    }

    private Data enabled = null;
    private Data pressed = null;

    public ButtonDrawableData(){
    }

    public Data getEnabled() {
        return enabled;
    }

    /**
     * Only local file paths count, so states that have just a URL give false.
     */
    public boolean hasFile(){
        boolean hasEnabled = enabled != null && !TextUtils.isEmpty(enabled.getFilePath());
        boolean hasPressed = pressed != null && !TextUtils.isEmpty(pressed.getFilePath());
        return hasEnabled || hasPressed;
    }

    public Data getPressed() {
        return pressed;
    }

    public void setEnabled(Data enabled) {
        this.enabled = enabled;
    }

    public void setPressed(Data pressed) {
        this.pressed = pressed;
    }

    /**
     * One non-null state is enough.
     */
    public boolean isValid(){
        return enabled != null || pressed != null;
    }

    public static class Parser implements com.mirabex.tunekast3.parsers.Parser<ButtonDrawableData> {

        @Override
        public ButtonDrawableData parse(String rawData) {
            // Returns null for empty input, malformed JSON, or when neither state yields a valid
            // Data.
            ButtonDrawableData result = null;
            if (!TextUtils.isEmpty(rawData)){
                try {
                    JSONObject object = new JSONObject(rawData);
                    Data.Parser dataParser = new Data.Parser();
                    ButtonDrawableData drawableData = new ButtonDrawableData();
                    // optJSONObject gives null when the key is missing or not an object, so that
                    // state is skipped. parseJson can also return null for an invalid entry, which
                    // leaves that state null.
                    JSONObject data = object.optJSONObject("enabled");
                    if (data != null){
                        Data buttonData = dataParser.parseJson(data);
                        drawableData.setEnabled(buttonData);
                    }

                    data = object.optJSONObject("pressed");
                    if (data != null){
                        Data buttonData = dataParser.parseJson(data);
                        drawableData.setPressed(buttonData);
                    }

                    if (drawableData.isValid()){
                        result = drawableData;
                    }
                }catch (Exception ignored){}
            }
            return result;
        }

    }
    public static class Serelizer implements Serializer<ButtonDrawableData, JSONObject>{


        @Override
        public JSONObject serialize(ButtonDrawableData objects) {
            JSONObject result = null;
            if (objects != null && objects.isValid()){
                try {
                    JSONObject json = new JSONObject();
                    Data.Serelizer serelizer = new Data.Serelizer();
                    // A state whose Data serializes to null is left out. The JSON then holds only
                    // the states that Data.Serelizer accepted.
                    if (objects.getEnabled() != null) {
                        JSONObject stored = serelizer.serialize(objects.getEnabled());
                        if (stored != null)
                            json.put("enabled", stored);
                    }

                    if (objects.getPressed() != null) {
                        JSONObject stored = serelizer.serialize(objects.getPressed());
                        if (stored != null)
                            json.put("pressed", stored);
                    }
                    // Any exception thrown while building the JSON leaves the result null.
                    result = json;
                }catch (Exception ignored){}

            }
            return result;
        }
    }
}
