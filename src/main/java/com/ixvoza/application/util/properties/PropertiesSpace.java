package com.ixvoza.application.util.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * Holds properties in a space of dimensions. A flat property key may end with labels of dimensions, so for example
 * one can have: properties.from.dimension.A=1 in conjunction with properties.from.dimension.A.B=2
 * 
 * The set of dimension names is fixed at construction time.
 * 
 * Multiple values can be assigned to each dimension (at most one per dimension for a point in the space), e.g.:
 * environment -> values: (devel, test, staging, live)
 * 
 * Values are resolved by a search strategy: first the exact point is tried, then the point with the dimensions of
 * each step of the search path relaxed, in the order the steps were appended.
 */
public class PropertiesSpace {
	/**
	 * The set is sorted, and its iteration order fixes the label order in every vertex key.
	 */
	private final Set<String> dimensions;
	
	/**
	 * Keys are the labels joined with "." in sorted dimension order, with an empty slot for each
	 * unset dimension. With dimensions [env, site]: {env=live, site=de} gives "live.de" and
	 * {site=de} gives ".de".
	 */
	private final Map<String, Map<String, String>> vertices;
	
	public Set<String> getDimensions() {
		return dimensions;
	}

	/**
	 * 
	 * @param dimensions Dimensions of the property set. Dimension names are arbitrary.
	 */
	public PropertiesSpace(Set<String> dimensions) {
		// The names are copied and sorted, so later changes to the caller's set have no effect. A
		// null set throws NullPointerException.
		this.dimensions = Collections.unmodifiableSet(new TreeSet<String>(dimensions));
		this.vertices = new HashMap<String, Map<String, String>>();
	}
	
	/**
	 * Utility method for validating that the specified set of dimension names is a subset of the dimensions of the
	 * properties.
	 * 
	 * @param dimensions
	 *            Dimensions to validate.
	 */
	public void validateDimensions(Set<String> dimensions) {
		// An empty set always passes.
		if (!this.dimensions.containsAll(dimensions)) {
			Set<String> invalidDimensions = new HashSet<String>(dimensions);
			invalidDimensions.removeAll(this.dimensions);
			throw new IllegalArgumentException("Invalid dimension(s): " + invalidDimensions);
		}
	}
	
	/**
	 * Builder for a coordinates (point in properties space)
	 */
	public class CoOrdinatesBuilder {
		private HashMap<String, String> coordinates;
		
		public CoOrdinatesBuilder() {
			this.coordinates = new HashMap<String, String>();
		}
		
		/**
		 * The first label given for a dimension wins. A repeat returns false and leaves the
		 * earlier label in place. An unknown dimension throws IllegalArgumentException.
		 */
		public boolean addCoordinate(String dimension, String label) {
			validateDimensions(new HashSet<String>(Arrays.asList(dimension)));
			
			boolean newDimension = !coordinates.containsKey(dimension);
			
			if (newDimension) {
				coordinates.put(dimension, label);
			}
			
			return newDimension;
		}
		
		public CoOrdinates build() {
			return new CoOrdinates(coordinates);
		}
	}
	
	/**
	 * Instances of this class represent points in properties space (used for storing properties into a properties tree
	 * as well as loading from it. Use the Builder class CoOrdinatesBuilder to construct instances of this class.
	 */
	public class CoOrdinates {
		private final Map<String, String> coordinates;
		
		/**
		 * The builder's map is copied, so later builder calls do not change an instance that has
		 * already been built.
		 */
		private CoOrdinates(Map<String, String> coordinates) {
			this.coordinates = new HashMap<String, String>();
			for (Entry<String, String> entry : coordinates.entrySet()) {
				String dimension = entry.getKey();
				String label = entry.getValue();
				addCoordinate(dimension, label);
			}
		}
		
		private void addCoordinate(String dimension, String label) {
			this.coordinates.put(dimension, label);
		}
		
		public String getLabel(String dimension) {
			return this.coordinates.get(dimension);
		}
		
		/**
		 * Concatenates the labels in order of dimensions.
		 * 
		 * @return A string consisting of the labels of all dimensions.
		 */
		public String concatenateLabels() {
			// An unset dimension contributes null, which StringUtils.join renders as an empty
			// string. Because of this, a relaxed point and a point stored without that dimension
			// map to the same key.
			String[] values = new String[dimensions.size()];
			int i = 0;
			for (String dimension : dimensions) {
				values[i++] = coordinates.get(dimension);
			}
			return StringUtils.join(values, ".");
		}
	}
	
	/**
	 * Builder for a search strategy
	 */
	public class SearchStrategyBuilder {
		private final List<Set<String>> searchPath;
		
		public SearchStrategyBuilder() {
			this.searchPath = new LinkedList<Set<String>>();
		}
		
		public SearchStrategyBuilder appendToSearchPath(Set<String> dimensions) {
			validateDimensions(dimensions);
			// The set is kept by reference until build() copies it.
			this.searchPath.add(dimensions);
			return this;
		}
		
		public SearchStrategy build() {
			return new SearchStrategy(this.searchPath);
		}
	}
	
	private static final Set<String> EMPTY_SET = Collections.<String> emptySet();
	
	/**
	 * Instances of this class represent search strategy and are used when doing lookups.
	 */
	public class SearchStrategy {
		private List<Set<String>> searchPath;
		
		private SearchStrategy(List<Set<String>> searchPath) {
			this.searchPath = new ArrayList<Set<String>>(searchPath.size());
			for (Set<String> element : searchPath) {
				this.searchPath.add(new HashSet<String>(element));
			}
		}
		
		/**
		 * Try to look up value for some key at the given coordinates. If a value cannot be found at that point for
		 * that key, then the dimensions of the search path are relaxed step by step until it is found.
		 * 
		 * If no value is found then a null value is returned
		 * 
		 * @param key
		 *            Key of the property to lookup.
		 * @param vertex
		 *            Place in properties to lookup.
		 * 
		 * @return null if no value was found for key, or the value for the property.
		 */
		public String search(String key, CoOrdinates vertex) {
			// The exact point is always tried first. The search steps are not cumulative: each one
			// relaxes only its own set, and the first non-null value wins.
			String value = tryLookup(key, vertex, EMPTY_SET);
			if (value == null) {
				for (Set<String> relax : searchPath) {
					value = tryLookup(key, vertex, relax);
					if (value != null) {
						break;
					}
				}
			}
			return value;
		}
		
		/**
		 * Relax dimensions in the set 'relax' and then lookup value for key 'key'
		 * 
		 * @param key
		 *            Key to lookup.
		 * @param vertex
		 *            Space point for lookup.
		 * @param relax
		 *            Places in space to relax.
		 * 
		 * @return null if no value could be found, or the value of the property.
		 */
		private String tryLookup(String key, CoOrdinates vertex, Set<String> relax) {
			CoOrdinatesBuilder builder = new CoOrdinatesBuilder();
			for (String dimension : dimensions) {
				if (!relax.contains(dimension)) {
					// A null label from the vertex is stored as null and ends up in the key the
					// same way as a relaxed dimension.
					builder.addCoordinate(dimension, vertex.getLabel(dimension));
				}
			}
			CoOrdinates vertexWithDefaultedDimensions = builder.build();
			Map<String, String> properties = vertices.get(vertexWithDefaultedDimensions.concatenateLabels());
			if (properties != null) {
				return properties.get(key);
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Method for specifying all the properties at some point in properties space. If there were previously any
	 * properties at the point, then these are discarded (replaced by the specified properties).
	 * 
	 * @param vertex
	 *            Place in properties.
	 * @param properties
	 *            Properties to put at the place.
	 */
	public void putPropertiesAtVertex(CoOrdinates vertex, Map<String, String> properties) {
		// The caller's map is stored by reference, and putPropertyAtVertex later adds to that same
		// map.
		this.vertices.put(vertex.concatenateLabels(), properties);
	}
	
	public Map<String, String> getPropertiesAtVertex(CoOrdinates vertex) {
		return this.vertices.get(vertex.concatenateLabels());
	}
	
	/**
	 * Restructure a flattened properties into a properties space (structured by dimensions).
	 * 
	 * @param flatProperties
	 * @param dimensionRanges
	 */
	public void unflatten(Map<String, String> flatProperties, Map<String, Set<String>> dimensionRanges) {
		if (flatProperties != null) {
			Map<String, String> possibleCoordinateValues = new HashMap<String, String>();
			// Null ranges mean no label is recognised, so every key is stored whole at the point
			// with no dimensions set.
			if (dimensionRanges == null) {
				dimensionRanges = new HashMap<String, Set<String>>();
			}
			for (Entry<String, Set<String>> entry : dimensionRanges.entrySet()) {
				String dimensionName = entry.getKey();
				for (String value : entry.getValue()) {
					// This is a reverse index from label to dimension. A label that appears in two
					// ranges maps to whichever entry is iterated last.
					possibleCoordinateValues.put(value, dimensionName);
				}
			}
			for (Entry<String, String> entry : flatProperties.entrySet()) {
				String key = entry.getKey();
				String[] keyComponents = key.split("[.]");
				int lastIndex = keyComponents.length - 1;
				String value = entry.getValue();
				CoOrdinatesBuilder builder = new CoOrdinatesBuilder();
				// This scans trailing components from the end and stops before index 0, so the
				// first component always stays in the key. Example with env={live,test} and
				// site={de}: "a.b.live.de" gives key "a.b" at {env=live, site=de}. "a.live.test"
				// gives key "a.live" at {env=test}, because a second env label stops the scan.
				for (; lastIndex >= 1; lastIndex--) {
					String currentComponent = keyComponents[lastIndex];
					if (!possibleCoordinateValues.keySet().contains(currentComponent)) {
						break;
					}
					String dimensionName = possibleCoordinateValues.get(currentComponent);
					boolean success = builder.addCoordinate(dimensionName, currentComponent);
					if (!success) {
						break;
					}
				}
				CoOrdinates vertex = builder.build();
				String vertexKey = StringUtils.join(keyComponents, ".", 0, lastIndex + 1);
				// If two flat keys map to the same point and key, the one iterated later
				// overwrites the other.
				putPropertyAtVertex(vertex, vertexKey, value);
			}
		}
	}
	
	public void putPropertyAtVertex(CoOrdinates vertex, String key, String value) {
		Map<String, String> vertexProperties = getPropertiesAtVertex(vertex);
		if (vertexProperties == null) {
			vertexProperties = new HashMap<String, String>();
			putPropertiesAtVertex(vertex, vertexProperties);
		}
		vertexProperties.put(key, value);
	}
}
