package com.tibco.ep.dtm.metrics.api;

/**
 * The abstract class of all builders for all supported metrics
 */
public abstract class AbstractMetricBuilder<T extends IMetric> {
	/**
	 * name of the metrics
	 */
	private String name;
	/**
	 * description of the metrics
	 */
	private String description;
	
	/**
	 * Getter for the <code>name</code> field
	 * 
	 * @return value of the <code>name</code> field 
	 */
	String getName() {
		return name;
	}
	
	/**
	 * Setter for the <code>name</code> field
	 * 
	 * @param name value to be given to the <code>name</code> field
	 */
	void setName(String name) {
		// Assertions run only when the JVM enables them. Registry.register rejects a null or empty
		// name before calling this, so that is the check that always applies.
		assert name != null : this.getClass() + " name should not be null or empty string";
		this.name = name;
	}
	
	/**
	 * Getter for the <code>description</code> field
	 * 
	 * @return value of the <code>description</code> field
	 */
	String getDescription() {
		return description;
	}
	
	/**
	 * Setter for the <code>description</code> field
	 * 
	 * @param description value to be given to the <code>description</code> field
	 */
	void setDescription(String description) {
		// Registry.register rejects a null description first. An empty description passes both
		// checks.
		assert description != null : this.getClass() + " description should not be null";
		this.description = description;
	}
	
	/**
	 * The method to be used for building an object
	 *  
	 * @return an object T
	 */
	abstract T build();

	/**
	 * {@inheritDoc} 
	 */
	@Override
	public String toString() {
		return "AbstractMetricBuilder{" +
				"name='" + name +
				", description='" + description +
				"}";
	}
}
