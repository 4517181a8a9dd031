package cn.tallenix.xbook;

import java.math.BigInteger;

public class ORID {
    public long most;
    public long least;
    
    public ORID(long most, long least) {
        this.most = most;
        this.least = least;
    }
    
    @Override
    public String toString() {
        return String.format("%016x%016x", this.most, this.least);
    }
    
    /**
     * Returns null unless s is exactly 32 characters and each 16-character half parses as a hex
     * number whose 64 bits form the long.
     */
    public static ORID valueOf(String s) {
        ORID orid = null;
        if (s != null && s.length() == 32)
            try {
                orid = new ORID(new BigInteger(s.substring(0, 16), 16).longValue(), new BigInteger(s.substring(16), 16).longValue());
            } catch (NumberFormatException e) {}
        return orid;
    }

}
