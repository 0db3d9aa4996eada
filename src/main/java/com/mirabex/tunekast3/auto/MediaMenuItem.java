/*
 * Serializable tree node for a media browsing menu. Each item's media ID has the form "type#id":
 * createId builds it, setType and setId rebuild it, setFromMediaId parses it back into the fields,
 * and findWithId searches the tree by it. Integer-keyed tags attach extra values, such as a last
 * request time, to an item. createMetadata converts an item into a MediaMetadata on API 21 and
 * above, and the fluent methods return this so items can be built in a single chain.
 */
package com.mirabex.tunekast3.auto;

import android.annotation.TargetApi;
import android.media.MediaMetadata;
import android.text.TextUtils;

import com.mirabex.tunekast3.utils.Pair;
import com.axhive.logging.LogFactory;
import com.axhive.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaMenuItem implements Serializable {
    private static final long serialVersionUID = -697658137406261059L;
    /**
     * Numeric codes form the prefix of a media ID; the string constants are the id parts of fixed
     * entries, while PODCAST, PODCAST_EPISODE and TRAFFIC_ITEM carry per-item ids instead.
     */
    public static class MenuItemTypes {
        public static final int ERROR = -1;
        public static final String ERROR_ID = "Error";

        public static final int WAIT = -2;
        public static final String WAIT_ID = "Wait";

        public static final int ROOT = 0;
        public static final String ROOT_ID = "Root";

        public static final int STREAM = 10;
        public static final String STREAM_ID = "Stream";

        public static final int WEATHER = 50;
        public static final String WEATHER_ID = "Weather";

        public static final int PODCASTS = 30;
        public static final String PODCASTS_ID = "Podcasts";
        
        public static final int PODCAST = 31;
        
        public static final int PODCAST_EPISODE = 32;

        public static final int TRAFFIC = 60;
        public static final String TRAFFIC_ID = "Traffic";

        public static final int TRAFFIC_PLAY_ALL = 61;
        public static final String TRAFFIC_PLAY_ALL_ID = "Traffic: Play All";

        public static final int TRAFFIC_ITEM = 62;

        public static final int TEST_ITEM = 1000;
        public static final String TEST_ID = "test";
    }

    public static class Tags {
        public static final int TAG_LAST_REQUEST_TIME = 20;
    }

    private ArrayList<MediaMenuItem> subItems;
    private String id;
    private int type;
    private String title;
    private String subTitle;
    private String imageUrl;
    private String audioUrl;
    private String iconUrl;
    /**
     * Starts as an empty map, so putTag and getTag work on a fresh item without setup.
     */
    private HashMap<Integer, Serializable> tags = new HashMap<Integer, Serializable>();
    /**
     * Cached "type#id" string; null until a type or id setter runs or getMediaId first builds it.
     */
    private String mediaId;

    /**
     * Example: createId(10, "Stream") gives "10#Stream"; a null id gives "10#null".
     */
    public static final String createId(int type, String id) {
        return type + "#" + id;
    }

    /**
     * Parses "type#id" into a pair: "31#abc" gives (31, "abc"), "0" gives (0, null), and "32#a#b"
     * keeps only (32, "a"). Null or empty input, or a non-numeric prefix such as "Root", returns
     * null, the latter after logging.
     */
    public static Pair<Integer, String> encodeId(String id) {
        Pair<Integer, String> result = null;
        if (!TextUtils.isEmpty(id)) {
            String[] split = id.split("#");
            try {
                int type  = Integer.parseInt(split[0]);
                String mId = null;
                if (split.length > 1) {
                    mId = split[1];
                }

                result = new Pair<Integer, String>(type, mId);
            } catch (Exception e) {
            	LogFactory.get().e(MediaMenuItem.class, "Fail to encode MediaId : " + id, e);
            }
        }
        return result;
    }

    /**
     * True only when at least one child has been added.
     */
    public boolean isSubMenu() {
        return !(subItems == null || subItems.size() == 0);
    }

    public ArrayList<MediaMenuItem> getSubItems() {
        return subItems;
    }

    public HashMap<Integer, Serializable> getTags() {
        return tags;
    }

    public void setTags(HashMap<Integer, Serializable> tags) {
        this.tags = tags;
    }

    public void putTag(int ID, Serializable tag) {
        this.tags.put(ID, tag);
    }

    public Serializable getTag(int ID) {
        return tags.get(ID);
    }

    /**
     * A missing key and a key mapped to null both yield defValue.
     */
    public Serializable getTag(int ID, Serializable defValue) {
        Serializable value = tags.get(ID);
        if (value == null) {
            value = defValue;
        }

        return value;
    }

    public boolean hasTag(int ID) {
        return tags.containsKey(ID);
    }

    /**
     * The child list is created on first use, so a leaf item costs no list.
     */
    public void addSubItem(MediaMenuItem item) {
        if (subItems == null) {
            subItems = new ArrayList<MediaMenuItem>();
        }
        subItems.add(item);
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public MediaMenuItem subTitle(String subTitle) {
        setSubTitle(subTitle);
        return this;
    }

    public MediaMenuItem withTag(int ID, Serializable tagValue) {
        putTag(ID, tagValue);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MediaMenuItem title(String title) {
        setTitle(title);
        return this;
    }

    public void setSubItems(ArrayList<MediaMenuItem> subItems) {
        this.subItems = subItems;
    }

    /**
     * Built lazily from type and id if no setter has filled it yet.
     */
    public String getMediaId() {
        if (mediaId == null) {
            updateMediaId();
        }
        return mediaId;
    }

    /**
     * Unlike encodeId, the given string itself is stored as mediaId, so "10#a#b" keeps that whole
     * string while id becomes "a"; id is left unchanged when there is no '#'. A non-numeric prefix
     * sets type to -1 (ERROR) and clears id and mediaId.
     */
    public void setFromMediaId(String mediaId) {
        String[] split = mediaId.split("#");
        try {
            type  = Integer.parseInt(split[0]);
            if (split.length > 1) {
                id = split[1];
            }
            this.mediaId = mediaId;
        } catch (Exception e) {
            type = -1;
            id = null;
            this.mediaId = null;
        }
    }

    public MediaMenuItem mediaId(String mediaId) {
        setFromMediaId(mediaId);
        return this;
    }

    public String getId() {
        return id;
    }

    /**
     * Setting the id or type rebuilds mediaId at once, discarding any string stored by
     * setFromMediaId.
     */
    public void setId(String id) {
        this.id = id;
        updateMediaId();
    }

    public MediaMenuItem id(String id) {
        setId(id);
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public MediaMenuItem imageUrl(String imageUrl) {
        setImageUrl(imageUrl);
        return this;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public MediaMenuItem iconUrl(String iconUrl) {
        setIconUrl(iconUrl);
        return this;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        updateMediaId();
    }

    public MediaMenuItem type(int type) {
        setType(type);
        return this;
    }

    private void updateMediaId() {
        mediaId = createId(this.type, this.id);
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public MediaMenuItem audioUrl(String audioUrl) {
        setAudioUrl(audioUrl);
        return this;
    }

    /**
     * Depth-first search that tests this item before its children in list order and returns the
     * first item whose media ID matches case-insensitively, or null if none does.
     */
    public MediaMenuItem findWithId(String mediaId) {
        MediaMenuItem result = null;
        if (getMediaId().equalsIgnoreCase(mediaId)) {
            result = this;
        } else if (subItems != null) {
            for (MediaMenuItem item : subItems) {
                result = item.findWithId(mediaId);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * An empty title or subtitle is stored as a single space rather than left out; icon and art
     * URIs are stored even when null.
     */
    @TargetApi(21)
    public MediaMetadata createMetadata() {
        final MediaMetadata.Builder builder = new MediaMetadata.Builder();

        if (StringUtils.isEmpty(this.getTitle())) {
            builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, " ");
        } else {
            builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, this.getTitle());
        }

        if (StringUtils.isEmpty(this.getSubTitle())) {
            builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, " ");
        } else {
            builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, this.getSubTitle());
        }

        builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, this.getIconUrl());
        builder.putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, this.getImageUrl());
        builder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, this.getMediaId());

        MediaMetadata item = builder.build();
        return item;
    }

    /**
     * Same as createMetadata() except that the icon and album art URIs are added only when
     * withImages is true.
     */
    @TargetApi(21)
    public MediaMetadata createMetadata(boolean withImages) {
        final MediaMetadata.Builder builder = new MediaMetadata.Builder();
        if (StringUtils.isEmpty(this.getTitle())) {
            builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, " ");
        } else {
            builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, this.getTitle());
        }

        if (StringUtils.isEmpty(this.getSubTitle())) {
            builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, " ");
        } else {
            builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, this.getSubTitle());
        }

        builder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, this.getMediaId());

        if (withImages) {
            builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, this.getIconUrl());
            builder.putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, this.getImageUrl());
        }
        MediaMetadata item = builder.build();
        return item;
    }

    @Override
    public String toString() {
        return "MediaMenuItem [id=" + id + ", mediaId=" + mediaId + ", type=" + type + ", audioUrl=" + audioUrl + ", title=" + title + "]";
    }

}
