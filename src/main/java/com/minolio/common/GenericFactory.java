package com.minolio.common;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This class implements a type-registration methods to allow looking up types by 
 * name or value; note the type is NOT an instance of the same type as the factory.
 * 
 * The factory can be configured through property files that reside on a location
 *   META-INF/settings/class.name.of.factory.properties
 * where class.name.of.factory is the full class name of the factory, as returned
 * by 'getClass()'.
 * 
 * If multiple such files are found, all of them are loaded.
 *
 * @param <T> Type of objects this factory accepts.
 */
public abstract class GenericFactory<T> {
	public static boolean DUMP_FACTORY_CONFIG;
/**
 * Contains the names of types and their corresponding entities.
 */		
	protected Map<String, T> types = new HashMap<String, T>();
/**
 * Contains the option groups, keyed by lower-case group name.
 */	
	protected Map<String, Properties> options = new HashMap<String, Properties>();

/**
 * Returns a copy of types list.
 * @return New instance of the list, containing type names.
 */
	public List<String> listRegisteredTypeNames() {
		List<String> result = new ArrayList<String>();
		result.addAll(types.keySet());
		return result;
	}
  
  public T registerType(String name, T type, boolean override) {
		if (name == null) return null;
		
		if (types.containsKey(name)) {
			// An existing name is replaced only with override and a non-null type; the stored type
			// is returned either way.
			if (override && type != null) types.put(name, type);
			return types.get(name);
		}
		
		// A null type for a new name is not stored, and null is returned.
		if (type != null)
			types.put(name, type);
		return type;
  }
  
/**
 * Returns a type by the given name.
 * @param name Type name.
 * @param parameters Currently not used.
 * @return The type object, or {@code null} if no type is found.
 */
	public T getType(String name, Object... parameters) {
		return types.get(name);
	}
  
  /**
   * Returns all registered types which match the given object.
   * @param obj The object to match
   * @param exact Passed to {@code matchType}.
   * @return Matching types.
   */
	public List<T> findType(Object obj, boolean exact) {
		List<T> result = new ArrayList<T>();
		
		if (obj == null) return result;

		for (T t : types.values()) {
			if (matchType(t, obj, exact))
				result.add(t);
		}
		
		return result;
	}
	
	public abstract boolean matchType(T type, Object obj, boolean exact);
	
/**
 * Unregisters the types with the given names.
 * @param typesToUnregister Types to unregister. Names not found in the factory are ignored.
 */
	public void unregisterTypes(Collection<String> typesToUnregister) {
		if (typesToUnregister == null) return;
		
		for (String type : typesToUnregister) {
			// Missing names are skipped, so duplicates in the collection do no harm.
			if (types.containsKey(type))
				types.remove(type);
		}
	}
	
/**
 * Fill in the default type mappings. Also check the class resource configuration file 
 * 'META-INF/settings/' + getClass().getName() + '.properties'.
 * @param reset Resets the entire factory and holds only the system types.
 */
	public void initDefaultTypes(boolean reset) {
		if (reset) {
			// Options are cleared too, so a reset drops both types and groups read from property
			// files.
			types.clear();
			options.clear();
		}

// A Forward call to the instance to register its own types
		registerDefaultTypes();

// Then attempt to find the property files that define options. If none is found,
// the factory will use code implementation only.
		String rn = "META-INF/settings/" + getClass().getName() + ".properties";
		Enumeration<URL> urls;
		try {
			// getResources lists every matching file on the class path, so each one adds options
			// and later files overwrite equal names in a group.
			urls = getClass().getClassLoader().getResources(rn);
			if (urls != null) {
				while (urls.hasMoreElements()) {
					loadTypeDefinitions(urls.nextElement().openStream());
				}
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		
		if (DUMP_FACTORY_CONFIG) {
			System.out.println("Factory " + this.getClass().getName() + " initialized as");
			System.out.println("  Types:");
			for (String key : types.keySet()) {
				if (types.get(key) != null) {
					System.out.println("    " + key + " = " + types.get(key) + 
						((types.get(key).toString() != null)? 
							" (" + types.get(key).getClass() + ")" : ""));
				} else 
					System.out.println("    " + key + " = " + types.get(key));
			}
			
			System.out.println("  Options:");
			for (String key : options.keySet()) {
				System.out.println("      " + key);
				Properties props = options.get(key);
				if (props != null) {
					for (Object pn : Collections.list(props.propertyNames())) {
						System.out.println("        " + pn + " = " + props.getProperty((String)pn));
					}
				}
			}
		}
	}

/**
 * Reads option definitions from an input stream. Lines starting with '#' or '//' are
 * comments. A line '[name]' starts an option group, '[]' ends it; 'name=value' lines
 * are added to the current group and ignored outside of any group.
 *  
 * @param is Input stream that defines a factory configuration file.
 * @throws IOException If reading the stream fails.
 */
	protected void loadTypeDefinitions(InputStream is) throws IOException {
		if (is == null) return;
		
		LineNumberReader lnr = new LineNumberReader(
				new InputStreamReader(new BufferedInputStream(is), "UTF-8"));
		String section = "";
		Properties sectionProperties = null;
		
		String s = null;
		while ((s = lnr.readLine()) != null) {
		// Skip comment lines
			s = s.trim();
			
			// Lines are trimmed first, so indented comments and section headers are also
			// recognised.
			if (s.startsWith("#") || s.startsWith("//")) continue;
			if (s.startsWith("[")) {
					// A header such as '[ Colors ]' opens group 'colors'; an existing group is
					// extended, not replaced.
					section = s.substring(1, s.length() - 1).trim().toLowerCase();
					if (section.isEmpty()) sectionProperties = null;
					else {
						sectionProperties = options.get(section);
						if (sectionProperties == null) {
							sectionProperties = new Properties();
							options.put(section, sectionProperties);
						}
					}
			}
				
			// A header line has no '=', so it ends here; a value may itself hold '=' because only
			// the first one splits.
			int idx = s.indexOf("=");
			if (idx == -1) continue;

			String name = s.substring(0, idx).trim();
			s = s.substring(idx + 1).trim();
			if (sectionProperties != null) 
				sectionProperties.put(name, s);
			else {
// Ignore types
			}
		}

		lnr.close();
	}
	
/**
 * Registers types and other system objects to the factory.
 */
	public abstract void registerDefaultTypes();

/**
 * Returns the names of all option groups.
 * @return Option group names.
 */	
	public Collection<String> getOptionGroupNames() { return options.keySet(); }
	
	public Properties createOptionGroup(String group) {
		if (group == null) return null;
		
		// Group names are kept in lower case, so every lookup lowercases its argument first.
		group = group.toLowerCase();
		if (!options.containsKey(group)) {
			Properties props = new Properties();
			options.put(group, props);
		}
		return options.get(group);
	}
	
/**
 * Returns the names of properties for the given group. The group argument is case-INSENSITIVE!
 * @param group Option group name
 * @return Property names, empty if the group is unknown, {@code null} if group is {@code null}
 */
	public Collection<String> getOptionNames(String group) {
		if (group == null) return null;
		
		group = group.toLowerCase();
		Properties props = options.get(group);
		if (props != null)
			return Collections.list((Enumeration<String>) props.propertyNames());
		return Collections.emptyList();
	}
	
	public String getOption(String group, String name) {
		if (group == null) return null;
		
		group = group.toLowerCase();
		Properties props = options.get(group);
		if (props != null)
			return props.getProperty(name);
		return null;		
	}
	
	protected void setOption(String group, String name, String value) {
		if (group == null || name == null) return;
		
		group = group.toLowerCase();
		Properties props = options.get(group);
		// Setting a value in an unknown group creates that group.
		if (props == null) 
			props = createOptionGroup(group);
		if (props != null) {
			if (value != null)
				props.setProperty(name, value);
			else if (props.getProperty(name) != null) {
				props.remove(name);
			}
		}
	}
}
