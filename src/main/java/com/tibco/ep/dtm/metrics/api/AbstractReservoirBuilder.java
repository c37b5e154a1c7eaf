package com.tibco.ep.dtm.metrics.api;

/**
 * The abstract class of all reservoir builders. 
 */
public abstract class AbstractReservoirBuilder<T extends IReservoir> {
	/**
	 * Method to build a reservoir object 
	 * 
	 * @return object of type T
	 */
	abstract T build();
}
