/*
 * Five access levels, UNKNOWN to SYSTEM, each mapped to an integer 0 to 4 returned by getLevel.
 */
package gedi;

public enum AccessLevel {
	
    UNKNOWN(0x0), 
    CUSTOMER(0x1), 
    ENHANCED(0x2), 
    FACTORY(0x3), 
    SYSTEM(0x4);
    
    private int level;

    private AccessLevel(int level) {
        this.level = level;
    }
    
    public int getLevel() {
    	return this.level;
    }
    
}
