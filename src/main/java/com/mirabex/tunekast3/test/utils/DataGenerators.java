/*
 * Builds named groups of data generators from JSON and offers helpers to read string arrays and
 * deep-copy JSON. addFromJSON reads a groups array; each group gets an id, description, tags and
 * items, and each item goes through createFromJSON. createFromJSON picks a generator class from
 * the type string (json, string or class), fills its tags, passes the injected Context with
 * setContext and then calls configure with the item's data. Generators produce values on demand
 * through gen: a stored JSON object or string, text loaded from a URL or an asset file, or the
 * output of an inner generator that a sequence picks in turn. Groups are kept in a map keyed by
 * id.
 */
package com.mirabex.tunekast3.test.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As a Guice singleton, the injector shares one instance, and so one group map.
 */
@Singleton
public class DataGenerators {

	private Context context;

	@Inject
	public DataGenerators(Context _context) {
		context = _context;
	}

	/**
	 * Subclasses take their settings in configure and produce a value on each gen call; id, type
	 * and tags are fixed at construction or set by the builder.
	 */
	public static abstract class DataGenerator {

		private ArrayList<String> tags;
		private String id;
		private int type;
		private String description;

		public DataGenerator(String _id, int _type) {
			id = _id;
			type = _type;
			description = "";
			tags = new ArrayList<String>();
		}

		public String getDescription() {
			return description;
		}

		public ArrayList<String> getTags() {
			return tags;
		}

		/**
		 * The default ignores the context; only generators that need one, such as the assets
		 * loader, override it.
		 */
		public void setContext(Context context) {
		}

		public abstract void configure(Object params);

		public abstract Object gen();

		public void setTags(ArrayList<String> _tags) {
			tags = _tags;
		}

		/**
		 * Matching ignores case; a null or empty tag always gives false.
		 */
		public boolean hasTag(String _tag) {
			boolean result = false;
			if (!TextUtils.isEmpty(_tag)) {
				for (String tag : tags) {
					if (_tag.equalsIgnoreCase(tag)) {
						result = true;
						break;
					}
				}
			}
			return result;
		}

		/**
		 * Null or empty tags are skipped, but duplicates are kept.
		 */
		public void addTag(String _tag) {
			if (!TextUtils.isEmpty(_tag)) {
				tags.add(_tag);
			}
		}

		public void setDescription(String _description) {
			description = _description;
		}

		public String getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		/**
		 * Changing the id after the generator was added to a DataGroup leaves it in that group's
		 * map under the old key.
		 */
		public void _setType(int _type) {
			type = _type;
		}

		public void _setId(String _id) {
			id = _id;
		}
	}

	public static class DataGroup {
		private String id;
		private String description;
		private HashMap<String, DataGenerator> items;
		private ArrayList<String> tags;

		public DataGroup(String _id) {
			id = _id;
			tags = new ArrayList<String>();
			items = new HashMap<String, DataGenerators.DataGenerator>();
		}

		/**
		 * Generators with no id are dropped, and one with an id already present replaces the
		 * earlier entry.
		 */
		public void add(DataGenerator generator) {
			if (generator != null) {
				if (!TextUtils.isEmpty(generator.getId())) {
					items.put(generator.getId(), generator);
				}
			}
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String _description) {
			description = _description;
		}

		public String getId() {
			return id;
		}

		public void setId(String _id) {
			id = _id;
		}

		public HashMap<String, DataGenerator> getItems() {
			return items;
		}

		/**
		 * Returns null for an empty id as well as for an id with no generator.
		 */
		public DataGenerator getGenerator(String _id) {
			DataGenerator result = null;
			if (!TextUtils.isEmpty(_id)) {
				result = items.get(_id);
			}
			return result;
		}

		public void setItems(HashMap<String, DataGenerator> _items) {
			items = _items;
		}

		public ArrayList<String> getTags() {
			return tags;
		}

		public void setTags(ArrayList<String> _tags) {
			tags = _tags;
		}

		public boolean hasTag(String _tag) {
			boolean result = false;
			if (!TextUtils.isEmpty(_tag)) {
				for (String tag : tags) {
					if (_tag.equalsIgnoreCase(tag)) {
						result = true;
						break;
					}
				}
			}
			return result;
		}

	}

	public static class GeneratorTypes {
		public static final int INVALID = -1;
		public static final int JSON = 0;
		public static final int STRING = 1;
		public static final int CLASS = 2;

		/**
		 * Matching ignores case; anything else, including an empty string, gives INVALID, for
		 * which createFromJSON builds no generator.
		 */
		public static int fromString(String _stringType) {
			int result = INVALID;
			if (!TextUtils.isEmpty(_stringType)) {
				if ("json".equalsIgnoreCase(_stringType)) {
					result = JSON;
				} else if ("string".equalsIgnoreCase(_stringType)) {
					result = STRING;
				} else if ("class".equalsIgnoreCase(_stringType)) {
					result = CLASS;
				}
			}
			return result;
		}
	}

	public static class JSONObjectDataGenerator extends DataGenerator {

		public JSONObjectDataGenerator(String id, int type) {
			super(id, type);
		}

		private JSONObject json = null;

		@Override
		public void configure(Object params) {
			// params must be a JSONObject or null, or the cast throws; null makes gen return null.
			json = (JSONObject) params;
		}

		@Override
		public Object gen() {
			return json;
		}

	}

	public static class StringDataGenerator extends DataGenerator {

		public StringDataGenerator(String id, int type) {
			super(id, type);
		}

		private String data = null;

		@Override
		public void configure(Object params) {
			data = (String) params;
		}

		@Override
		public Object gen() {
			return data;
		}

	}

	/**
	 * configure expects an object with url and type (string or bytes); gen downloads again on
	 * every call, with no caching.
	 */
	public static class LoadFromUrlDataGenerator extends DataGenerator {

		public static class ResultTypes {
			public static final int STRING = 0;
			public static final int BYTES = 1;
			public static final int ERROR = -1;

			/**
			 * Unknown or empty names give ERROR, which makes gen return null even when the
			 * download succeeds.
			 */
			public static int fromString(String _stringType) {
				int result = ERROR;
				if (!TextUtils.isEmpty(_stringType)) {
					if ("string".equalsIgnoreCase(_stringType)) {
						result = STRING;
					} else if ("bytes".equalsIgnoreCase(_stringType)) {
						result = BYTES;
					}
				}
				return result;
			}
		}

		public LoadFromUrlDataGenerator(String id, int type) {
			super(id, type);
		}

		private String url = null;
		private int returnType = ResultTypes.ERROR;

		@Override
		public void configure(Object params) {
			JSONObject p = (JSONObject) params;
			if (p != null) {
				// optString yields an empty string for a missing key, not null.
				url = p.optString("url");
				String stringType = p.optString("type");
				returnType = ResultTypes.fromString(stringType);
			}
		}

		@Override
		public Object gen() {
			Object result = null;
			String text = MirabexHttpUtils.downloadString(url);
			// Null or empty text gives null whatever the return type.
			if (!TextUtils.isEmpty(text)) {
				switch (returnType) {
				case ResultTypes.STRING:
					result = text;
					break;
				case ResultTypes.BYTES:
					// Encodes with the platform default charset.
					result = text.getBytes();
					break;
				}
			}
			return result;
		}

	}

	public static class LoadFromAssetsDataGenerator extends DataGenerator {

		/**
		 * Set through setContext; createFromJSON calls it before configure.
		 */
		private Context context;

		public LoadFromAssetsDataGenerator(String id, int type) {
			super(id, type);
		}

		private String fileName = null;
		private int returnType = LoadFromUrlDataGenerator.ResultTypes.ERROR;

		@Override
		public void setContext(Context context) {
			this.context = context;
		}

		@Override
		public void configure(Object params) {
			JSONObject p = (JSONObject) params;
			if (p != null) {
				fileName = p.optString("fileName");
				String stringType = p.optString("type");
				returnType = LoadFromUrlDataGenerator.ResultTypes
						.fromString(stringType);
			}
		}

		@Override
		public Object gen() {
			Object result = null;
			String text = MirabexHttpUtils.loadStringFromFileInAssets(context,
					fileName);
			if (!TextUtils.isEmpty(text)) {
				switch (returnType) {
				case LoadFromUrlDataGenerator.ResultTypes.STRING:
					result = text;
					break;
				case LoadFromUrlDataGenerator.ResultTypes.BYTES:
					result = text.getBytes();
					break;
				}
			}
			return result;
		}

	}

	/**
	 * Hands each gen call to one of its inner generators, cycling through them in the order they
	 * were added.
	 */
	public static class DataGeneratorSequence extends DataGenerator {

		private ArrayList<DataGenerator> generators;
		/**
		 * Index of the next generator to use; read and changed only while holding the lock on
		 * this.
		 */
		private int generatorIndex = 0;
		/**
		 * When true each gen advances to the next generator; when false the same one is reused
		 * until the index is changed.
		 */
		private boolean eachRequestNewData = true;

		public DataGeneratorSequence(String id, int type) {
			super(id, type);
			generators = new ArrayList<DataGenerator>();
		}

		public void setEachRequestNewData(boolean _eachRequestNewData) {
			eachRequestNewData = _eachRequestNewData;
		}

		public boolean isEachRequestNewData() {
			return eachRequestNewData;
		}

		public void resetSequence() {
			changeSequence(0);
		}

		/**
		 * A negative index becomes 0; gen wraps any index at or past the end back to 0.
		 */
		public void changeSequence(int generatorIndex) {
			synchronized (this) {
				if (generatorIndex < 0) {
					this.generatorIndex = 0;
				} else if (this.generatorIndex > this.generators.size()) {
					this.generatorIndex = this.generators.size() - 1;
				} else {
					this.generatorIndex = generatorIndex;
				}
			}
		}

		public void switchToNext() {
			synchronized (this) {
				// The index may reach the list size here; gen then resets it to 0 on the next
				// call.
				++generatorIndex;
				if (generatorIndex < 0) {
					generatorIndex = 0;
				} else if (generatorIndex > generators.size()) {
					generatorIndex = generators.size() - 1;
				}
			}
		}
		
		public DataGeneratorSequence add(DataGenerator generator){
			synchronized (this) {
				generators.add(generator);
			}
			return this;
		}
		
		public DataGeneratorSequence remove(DataGenerator generator){
			synchronized (this) {
				generators.remove(generator);
			}
			return this;
		}

		@Override
		public void configure(Object params) {

		}

		@Override
		public Object gen() {
			Object result = null;
			DataGenerator currentGenerator = null;
			// The lock covers only picking the generator; the inner gen runs outside it, so add,
			// remove or changeSequence are not held up by a slow download.
			synchronized (this) {
				if (generators.size() > 0) {
					if (generatorIndex >= generators.size()) {
						generatorIndex = 0;
					} else if (generatorIndex < 0) {
						generatorIndex = 0;
					}

					// Example with [A, B] and index 0: returns A's output and moves to 1; the next
					// call uses B and moves to 2; the call after that resets to 0 and uses A
					// again.
					currentGenerator = generators.get(generatorIndex);

					if (eachRequestNewData) {
						// switchToNext takes the same monitor again, which Java allows because
						// monitors are reentrant.
						switchToNext();
					}
				}
			}

			if (currentGenerator != null) {
				result = currentGenerator.gen();
			}
			return result;
		}

	}

	private HashMap<String, DataGroup> groups = new HashMap<String, DataGenerators.DataGroup>();

	/**
	 * Any exception stops the loop silently; groups added before it stay, and a null json simply
	 * adds nothing.
	 */
	public void addFromJSON(JSONObject json) {
		try {

			JSONArray groups = json.optJSONArray("groups");
			JSONObject jsonGroup = null;
			String id;
			DataGroup group;
			if (groups != null) {
				for (int i = 0; i < groups.length(); ++i) {
					jsonGroup = groups.optJSONObject(i);
					if (jsonGroup != null) {
						// A missing id gives an empty string, and addGroup then drops the whole
						// group.
						id = jsonGroup.optString("id");
						group = new DataGroup(id);

						group.setDescription(jsonGroup.optString("description"));

						JSONArray jsonTags = jsonGroup.optJSONArray("tags");
						fillStringsFromJSONArray(jsonTags, group.getTags());

						JSONArray items = jsonGroup.optJSONArray("items");
						JSONObject jsonItem = null;
						if (items != null) {
							for (int j = 0; j < items.length(); ++j) {
								jsonItem = items.optJSONObject(j);
								if(jsonItem != null){
									// A null result from an unknown type or a failed class load is
									// ignored by group.add.
									DataGenerator generator = createFromJSON(jsonItem);
									group.add(generator);
								}
							}
						}

						addGroup(group);
					}
				}
			}

		} catch (Exception ex) {
		}
	}

	private void addGroup(DataGroup group) {
		if (group != null) {
			if (!TextUtils.isEmpty(group.getId())) {
				// A group with an id already present replaces the earlier group.
				groups.put(group.getId(), group);
			}
		}
	}

	/**
	 * Appends to the list without clearing it; entries that are not strings are converted by
	 * optString, and a null list or array does nothing.
	 */
	public static void fillStringsFromJSONArray(JSONArray _jsonArray,
			ArrayList<String> list) {
		if(list != null && _jsonArray != null){
			if(_jsonArray.length() > 0){
				list.ensureCapacity(_jsonArray.length());
				String tmp;
				for(int i = 0; i < _jsonArray.length(); ++i){
					tmp = _jsonArray.optString(i);
					if(tmp != null){
						list.add(tmp);
					}
				}
			}
		}
	}

	/**
	 * Returns null for a null json, an unknown type, or any failure while loading a class-type
	 * generator.
	 */
	public DataGenerator createFromJSON(JSONObject json) {
		DataGenerator generator = null;
		if (json != null) {
			String id = json.optString("id");
			String typeString = json.optString("type");
			JSONArray jsonTags = json.optJSONArray("tags");
			int type = GeneratorTypes.fromString(typeString);
			JSONObject data = null;
			String dataString = null;
			String className = null;
			Constructor<DataGenerator> _constructor = null;
			switch (type) {
			case GeneratorTypes.JSON:
				data = json.optJSONObject("data");
				generator = new JSONObjectDataGenerator(id, type);
				fillStringsFromJSONArray(jsonTags, generator.getTags());
				// The context is set before configure, so a generator may use it while
				// configuring.
				generator.setContext(context);
				generator.configure(data);
				break;
			case GeneratorTypes.STRING:
				dataString = json.optString("data");
				generator = new StringDataGenerator(id, type);
				fillStringsFromJSONArray(jsonTags, generator.getTags());
				generator.setContext(context);
				generator.configure(dataString);
				break;
			case GeneratorTypes.CLASS:
				className = json.optString("class");
				data = json.optJSONObject("data");
				if (!TextUtils.isEmpty(className)) {
					try {
						// The named class must extend DataGenerator and have a public constructor
						// taking a String and a primitive int.
						Class<?> _class = Class.forName(className);
						if (DataGenerator.class
								.isAssignableFrom(_class)) {
							_constructor = (Constructor<DataGenerator>) _class
									.getConstructor(new Class[] { java.lang.String.class,
											java.lang.Integer.TYPE });

							// The type passed here is always CLASS, whatever type the created
							// class would use itself.
							generator = _constructor.newInstance(new Object[] { id, type });
							fillStringsFromJSONArray(jsonTags, generator.getTags());
							generator.setContext(context);
							generator.configure(data);
						}
					} catch (Throwable ex) {
						generator = null;
					}
				}
				break;
			}
		}
		return generator;
	}

	/**
	 * Boxed numbers and booleans are immutable, so getFieldCopy can share them instead of copying.
	 */
	private static boolean isSimpleJsonType(Object object) {
		return object instanceof Integer || object instanceof Long
				|| object instanceof Boolean || object instanceof Float
				|| object instanceof Double;
	}

	/**
	 * Other value types, such as JSONObject.NULL, give null; inside arrays those elements are
	 * dropped, so later elements shift down one index.
	 */
	private static Object getFieldCopy(Object oldVaue) {
		Object result = null;
		if (oldVaue != null) {
			if (isSimpleJsonType(oldVaue)) {
				result = oldVaue;
			} else if (oldVaue instanceof String) {
				result = new String((String) oldVaue);
			} else if (oldVaue instanceof JSONObject) {
				result = deepCopyJson((JSONObject) oldVaue);
			} else if (oldVaue instanceof JSONArray) {
				Object newValue = null;
				JSONArray newArray = new JSONArray();
				JSONArray oldArray = (JSONArray) oldVaue;
				for (int i = 0; i < oldArray.length(); ++i) {
					newValue = getFieldCopy(oldArray.opt(i));
					if (newValue != null) {
						newArray.put(newValue);
					}
				}
				result = newArray;
			}
		}
		return result;
	}

	/**
	 * A null original gives null; on any exception the error is logged and null is returned rather
	 * than a partial copy.
	 */
	public static JSONObject deepCopyJson(JSONObject original) {
		JSONObject result = null;
		if (original == null) {
			result = null;
		} else {
			try {
				result = new JSONObject();
				Iterator<String> i = original.keys();
				String field = null;
				Object oldVaue = null;
				Object newValue = null;
				while (i.hasNext()) {
					field = i.next();
					oldVaue = original.opt(field);
					newValue = getFieldCopy(oldVaue);
					if (oldVaue != null) {
						// newValue can be null for unsupported types, and org.json put with null
						// removes the key, so such fields do not appear in the copy.
						result.put(field, newValue);
					}
				}
			} catch (Exception ex) {
				LogFactory.get().e(DataGenerators.class,
						"deepCopyJson Error", ex);
				result = null;
			}
		}
		return result;
	}

}
