/*
 * Gives each timeout and pool setting its configuration key through toString. The resource
 * manager's startup code and the config listener use these keys to read and match property names.
 */
package com.caltarex.jstandard.managers.lightweight;

/**
 * Enumeration of configuration entries.
 * 
 */
public enum LightWeightConfig {

	/** jstandard.LIGHTWEIGHT.timeouts.connection parameter. */
	CONNECTION_TIMEOUT {
		// Read as milliseconds with a default of 3000 and passed to setConnectTimeout.
		@Override
		public String toString() {
			return "jstandard.LIGHTWEIGHT.timeouts.connection";
		}
	},
	/** jstandard.LIGHTWEIGHT.timeouts.read parameter. */
	READ_TIMEOUT {
		@Override
		public String toString() {
			return "jstandard.LIGHTWEIGHT.timeouts.read";
		}
	},
	/** jstandard.LIGHTWEIGHT.pool.size parameter. */
	CORE_POOL_SIZE {
		@Override
		public String toString() {
			return "jstandard.LIGHTWEIGHT.pool.size";
		}
	},
	/** jstandard.LIGHTWEIGHT.pool.maximum_size parameter. */
	MAXIMUM_POOL_SIZE {
		@Override
		public String toString() {
			return "jstandard.LIGHTWEIGHT.pool.maximum_size";
		}
	}

}
