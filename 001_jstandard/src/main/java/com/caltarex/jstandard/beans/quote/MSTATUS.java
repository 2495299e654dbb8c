/*
 * Names status flags, each mapped by code() to a distinct single-bit int, so several can be OR-ed
 * into one status word and each one tested on its own with a bitwise AND.
 */
package com.caltarex.jstandard.beans.quote;

public enum MSTATUS {
    /**
     * Integer.MIN_VALUE is the sign bit, bit 31, so any status word holding this flag is negative;
     * test it with (status & code()) != 0 rather than by comparing magnitudes.
     */
    ROSFORMT {
        public int code() {
            return Integer.MIN_VALUE;
        }
    },

    ROSTRADINGHALTED {
        public int code() {
            return 1073741824;
        }
    },

    ROSPREMARKETQUOTE {
        public int code() {
            return 65536;
        }
    },

    ROSPREMARKET {
        public int code() {
            return 32768;
        }
    },

    ROSUNPRICEDBID {
        public int code() {
            return 16384;
        }
    },

    ROSUNPRICEDASK {
        public int code() {
            return 8192;
        }
    },

    ROSBIDWANTED {
        public int code() {
            return 4096;
        }
    },

    ROSASKWANTED {
        public int code() {
            return 2048;
        }
    },

    ROSDELETE {
        public int code() {
            return 1024;
        }
    },

    ROSTICKINELIGIBLE {
        public int code() {
            return 512;
        }
    },

    ROSDAILYHISTINELIGIBLE {
        public int code() {
            return 256;
        }
    },

    ROSQUALIFIEDTRADE {
        public int code() {
            return 128;
        }
    },

    /**
     * The WROS constants use bits 0 to 6 and 17 to 20, the ROS constants bits 7 to 16, 30 and 31,
     * so no two constants share a bit and bits 21 to 29 stay free.
     */
    WROSPREMARKETLASTFORMT {
        public int code() {
            return 1;
        }
    },

    WROSPREMARKETBID {
        public int code() {
            return 2;
        }
    },

    WROSPREMARKETASK {
        public int code() {
            return 4;
        }
    },

    WROSCLEAROPENR1 {
        public int code() {
            return 8;
        }
    },

    WROSCLEAROPENR2 {
        public int code() {
            return 16;
        }
    },

    WROSCLEARCLOSER1 {
        public int code() {
            return 32;
        }
    },

    WROSCLEARCLOSER2 {
        public int code() {
            return 64;
        }
    },

    WROSCLEAROPEN {
        public int code() {
            return 131072;
        }
    },

    WROSCLEARCLOSE {
        public int code() {
            return 262144;
        }
    },

    WROSCLEARBIDSIZE {
        public int code() {
            return 524288;
        }
    },

    WROSCLEARASKSIZE {
        public int code() {
            return 1048576;
        }
    };

    /**
     * Every constant overrides this in its own body, so a new constant without a body will not
     * compile.
     */
    abstract public int code();
}
