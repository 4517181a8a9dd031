package cn.tallenix.xbook;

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
     * Returns null unless s is exactly 32 characters and each 16-character half parses as a signed
     * hex long.
     */
    public static ORID valueOf(String s) {
        ORID orid = null;
        if (s != null && s.length() == 32)
            try {
                orid = new ORID(Long.parseLong(s.substring(0, 16), 16), Long.parseLong(s.substring(16), 16));
            } catch (NumberFormatException e) {}
        return orid;
    }

}
