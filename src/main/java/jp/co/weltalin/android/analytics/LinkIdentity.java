/*
 * Identifies one link in BeaconSender's per-key index by tag, secId and slkId; the owner is stored
 * but plays no part in equality.
 */
package jp.co.weltalin.android.analytics;

class LinkIdentity {
    final BeaconSender owner;
    public String tag;
    public String secId;
    public String slkId;
    
    public LinkIdentity(BeaconSender holder) {
        owner = holder;
        this.tag = "";
        this.secId = "";
        this.slkId = "";
    }
    
    public LinkIdentity(BeaconSender holder, String tag, String secId, String slkId) {
        this(holder);
        this.tag = tag;
        this.secId = secId;
        this.slkId = slkId;
    }
    
    /**
     * Two identities of the same class match when each of the three fields is either null in both
     * or equal in both.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        
        if (null != obj) {
            LinkIdentity l = (LinkIdentity)obj;
            if (tag == null && l.tag != null) return false;
            if (secId == null && l.secId != null) return false;
            if (slkId == null && l.slkId != null) return false;
            if (l.tag == null && tag != null) return false;
            if (l.secId == null && secId != null) return false;
            if (l.slkId == null && slkId != null) return false;
            if (tag != null && l.tag != null && !tag.equals(l.tag)) return false;
            if (secId != null && l.secId != null && !secId.equals(l.secId)) return false;
            if (slkId != null && l.slkId != null && !slkId.equals(l.slkId)) return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // Concatenates the three fields, where a null field contributes the text "null". Equal
        // identities have equal fields, so they always get equal hashes.
        return (tag + secId + slkId).hashCode();
    }
}
