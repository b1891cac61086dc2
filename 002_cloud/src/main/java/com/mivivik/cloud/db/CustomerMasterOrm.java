/*
 * Holds one customer's values in 21 mutable fields, with a getter and setter for each and
 * value-based equals, hashCode and toString built on the getters. Four fields are ints and
 * seventeen are Strings. The setters store whatever they are given, so an instance can be filled
 * in any order and left partly empty. equals and hashCode read the same 21 fields, so two
 * instances that compare equal always hash alike. Changing any field after an instance is placed
 * in a hash-based collection changes its hash code.
 */
package com.mivivik.cloud.db;

public class CustomerMasterOrm {
    /**
     * The fields have package access, so other classes in com.mivivik.cloud.db can read or write
     * them directly and skip the setters. equals, hashCode and toString go through the getters, so
     * a subclass that overrides a getter changes what all three see.
     */
    int CustomerID;
    String CustomerName;
    String CustomerDescription;
    String AliasName;
    String IPAddress;
    /**
     * Port and DBPort are kept as Strings and never parsed, so equals compares them as text: "80"
     * and "080" are unequal, and " 80" with a space differs from "80".
     */
    String Port;
    String WarFileName;
    String ContactNo;
    String ContactName;
    String ContactAddress;
    String EmailAddress;
    String DSNName;
    String DBIPAddress;
    String DBName;
    String DBUID;
    String DBPWD;
    String DBPort;
    /**
     * CustomerStatus, AddonId and IsSSLEnabled are plain ints that default to 0 until set; no
     * setter checks a range, so any int value, negatives included, is accepted and stored.
     */
    int CustomerStatus;
    String TimeZone;
    int AddonId;
    /**
     * IsSSLEnabled is an int, not a boolean, so equals compares it numerically: instances holding
     * 1 and 2 are unequal even if both are read as enabled elsewhere.
     */
    int IsSSLEnabled;

    /**
     * @return the CustomerID
     */
    public int getCustomerID() {
        return CustomerID;
    }

    /**
     * @return the CustomerName
     */
    public String getCustomerName() {
        return CustomerName;
    }

    /**
     * @return the CustomerDescription
     */
    public String getCustomerDescription() {
        return CustomerDescription;
    }

    /**
     * @return the AliasName
     */
    public String getAliasName() {
        return AliasName;
    }

    /**
     * @return the IPAddress
     */
    public String getIPAddress() {
        return IPAddress;
    }

    /**
     * @return the Port
     */
    public String getPort() {
        return Port;
    }

    /**
     * @return the WarFileName
     */
    public String getWarFileName() {
        return WarFileName;
    }

    /**
     * @return the ContactNo
     */
    public String getContactNo() {
        return ContactNo;
    }

    /**
     * @return the ContactName
     */
    public String getContactName() {
        return ContactName;
    }

    /**
     * @return the ContactAddress
     */
    public String getContactAddress() {
        return ContactAddress;
    }

    /**
     * @return the EmailAddress
     */
    public String getEmailAddress() {
        return EmailAddress;
    }

    /**
     * @return the DSNName
     */
    public String getDSNName() {
        return DSNName;
    }

    /**
     * @return the DBIPAddress
     */
    public String getDBIPAddress() {
        return DBIPAddress;
    }

    /**
     * @return the DBName
     */
    public String getDBName() {
        return DBName;
    }

    /**
     * @return the DBUID
     */
    public String getDBUID() {
        return DBUID;
    }

    /**
     * @return the DBPWD
     */
    public String getDBPWD() {
        return DBPWD;
    }

    /**
     * @return the DBPort
     */
    public String getDBPort() {
        return DBPort;
    }

    /**
     * @return the CustomerStatus
     */
    public int getCustomerStatus() {
        return CustomerStatus;
    }

    /**
     * @return the TimeZone
     */
    public String getTimeZone() {
        return TimeZone;
    }

    /**
     * @return the AddonId
     */
    public int getAddonId() {
        return AddonId;
    }

    /**
     * @return the IsSSLEnabled
     */
    public int getIsSSLEnabled() {
        return IsSSLEnabled;
    }

    /**
     * @param CustomerID the CustomerID to set
     */
    public void setCustomerID(int CustomerID) {
        // Each setter assigns its argument unchanged, with no validation or trimming; the String
        // setters accept null, which equals and hashCode handle as a distinct value.
        this.CustomerID = CustomerID;
    }

    /**
     * @param CustomerName the CustomerName to set
     */
    public void setCustomerName(String CustomerName) {
        this.CustomerName = CustomerName;
    }

    /**
     * @param CustomerDescription the CustomerDescription to set
     */
    public void setCustomerDescription(String CustomerDescription) {
        this.CustomerDescription = CustomerDescription;
    }

    /**
     * @param AliasName the AliasName to set
     */
    public void setAliasName(String AliasName) {
        this.AliasName = AliasName;
    }

    /**
     * @param IPAddress the IPAddress to set
     */
    public void setIPAddress(String IPAddress) {
        this.IPAddress = IPAddress;
    }

    /**
     * @param Port the Port to set
     */
    public void setPort(String Port) {
        this.Port = Port;
    }

    /**
     * @param WarFileName the WarFileName to set
     */
    public void setWarFileName(String WarFileName) {
        this.WarFileName = WarFileName;
    }

    /**
     * @param ContactNo the ContactNo to set
     */
    public void setContactNo(String ContactNo) {
        this.ContactNo = ContactNo;
    }

    /**
     * @param ContactName the ContactName to set
     */
    public void setContactName(String ContactName) {
        this.ContactName = ContactName;
    }

    /**
     * @param ContactAddress the ContactAddress to set
     */
    public void setContactAddress(String ContactAddress) {
        this.ContactAddress = ContactAddress;
    }

    /**
     * @param EmailAddress the EmailAddress to set
     */
    public void setEmailAddress(String EmailAddress) {
        this.EmailAddress = EmailAddress;
    }

    /**
     * @param DSNName the DSNName to set
     */
    public void setDSNName(String DSNName) {
        this.DSNName = DSNName;
    }

    /**
     * @param DBIPAddress the DBIPAddress to set
     */
    public void setDBIPAddress(String DBIPAddress) {
        this.DBIPAddress = DBIPAddress;
    }

    /**
     * @param DBName the DBName to set
     */
    public void setDBName(String DBName) {
        this.DBName = DBName;
    }

    /**
     * @param DBUID the DBUID to set
     */
    public void setDBUID(String DBUID) {
        this.DBUID = DBUID;
    }

    /**
     * @param DBPWD the DBPWD to set
     */
    public void setDBPWD(String DBPWD) {
        this.DBPWD = DBPWD;
    }

    /**
     * @param DBPort the DBPort to set
     */
    public void setDBPort(String DBPort) {
        this.DBPort = DBPort;
    }

    /**
     * @param CustomerStatus the CustomerStatus to set
     */
    public void setCustomerStatus(int CustomerStatus) {
        this.CustomerStatus = CustomerStatus;
    }

    /**
     * @param TimeZone the TimeZone to set
     */
    public void setTimeZone(String TimeZone) {
        this.TimeZone = TimeZone;
    }

    /**
     * @param AddonId the AddonId to set
     */
    public void setAddonId(int AddonId) {
        this.AddonId = AddonId;
    }

    /**
     * @param IsSSLEnabled the IsSSLEnabled to set
     */
    public void setIsSSLEnabled(int IsSSLEnabled) {
        this.IsSSLEnabled = IsSSLEnabled;
    }




/**
 * Two instances are equal only when all 21 fields match; any field added to the class must be
 * added here, in hashCode and in toString together, or equal instances could hash differently.
 */
@Override
public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof CustomerMasterOrm)) return false;
    final CustomerMasterOrm other = (CustomerMasterOrm) o;
    // Asking the other object whether it accepts this one keeps equals symmetric: if a subclass
    // overrides canEqual to demand its own type, base.equals(sub) and sub.equals(base) both return
    // false.
    if (!other.canEqual((Object) this)) return false;
    // The four int fields are checked first with a plain != because primitives need no null
    // handling, so a mismatch there returns before any String comparison runs.
    if (this.getCustomerID() != other.getCustomerID()) return false;
    if (this.getCustomerStatus() != other.getCustomerStatus()) return false;
    if (this.getAddonId() != other.getAddonId()) return false;
    if (this.getIsSSLEnabled() != other.getIsSSLEnabled()) return false;
    final Object this$CustomerName = this.getCustomerName();
    final Object other$CustomerName = other.getCustomerName();
    // Two nulls count as equal, null against a value is unequal, and otherwise String.equals
    // decides, so the comparison is case-sensitive: "Acme" and "acme" differ.
    if (this$CustomerName == null ? other$CustomerName != null : !this$CustomerName.equals(other$CustomerName))
        return false;
    final Object this$CustomerDescription = this.getCustomerDescription();
    final Object other$CustomerDescription = other.getCustomerDescription();
    if (this$CustomerDescription == null ? other$CustomerDescription != null : !this$CustomerDescription.equals(other$CustomerDescription))
        return false;
    final Object this$AliasName = this.getAliasName();
    final Object other$AliasName = other.getAliasName();
    if (this$AliasName == null ? other$AliasName != null : !this$AliasName.equals(other$AliasName)) return false;
    final Object this$IPAddress = this.getIPAddress();
    final Object other$IPAddress = other.getIPAddress();
    if (this$IPAddress == null ? other$IPAddress != null : !this$IPAddress.equals(other$IPAddress)) return false;
    final Object this$Port = this.getPort();
    final Object other$Port = other.getPort();
    if (this$Port == null ? other$Port != null : !this$Port.equals(other$Port)) return false;
    final Object this$WarFileName = this.getWarFileName();
    final Object other$WarFileName = other.getWarFileName();
    if (this$WarFileName == null ? other$WarFileName != null : !this$WarFileName.equals(other$WarFileName))
        return false;
    final Object this$ContactNo = this.getContactNo();
    final Object other$ContactNo = other.getContactNo();
    if (this$ContactNo == null ? other$ContactNo != null : !this$ContactNo.equals(other$ContactNo)) return false;
    final Object this$ContactName = this.getContactName();
    final Object other$ContactName = other.getContactName();
    if (this$ContactName == null ? other$ContactName != null : !this$ContactName.equals(other$ContactName))
        return false;
    final Object this$ContactAddress = this.getContactAddress();
    final Object other$ContactAddress = other.getContactAddress();
    if (this$ContactAddress == null ? other$ContactAddress != null : !this$ContactAddress.equals(other$ContactAddress))
        return false;
    final Object this$EmailAddress = this.getEmailAddress();
    final Object other$EmailAddress = other.getEmailAddress();
    if (this$EmailAddress == null ? other$EmailAddress != null : !this$EmailAddress.equals(other$EmailAddress))
        return false;
    final Object this$DSNName = this.getDSNName();
    final Object other$DSNName = other.getDSNName();
    if (this$DSNName == null ? other$DSNName != null : !this$DSNName.equals(other$DSNName)) return false;
    final Object this$DBIPAddress = this.getDBIPAddress();
    final Object other$DBIPAddress = other.getDBIPAddress();
    if (this$DBIPAddress == null ? other$DBIPAddress != null : !this$DBIPAddress.equals(other$DBIPAddress))
        return false;
    final Object this$DBName = this.getDBName();
    final Object other$DBName = other.getDBName();
    if (this$DBName == null ? other$DBName != null : !this$DBName.equals(other$DBName)) return false;
    final Object this$DBUID = this.getDBUID();
    final Object other$DBUID = other.getDBUID();
    if (this$DBUID == null ? other$DBUID != null : !this$DBUID.equals(other$DBUID)) return false;
    final Object this$DBPWD = this.getDBPWD();
    final Object other$DBPWD = other.getDBPWD();
    if (this$DBPWD == null ? other$DBPWD != null : !this$DBPWD.equals(other$DBPWD)) return false;
    final Object this$DBPort = this.getDBPort();
    final Object other$DBPort = other.getDBPort();
    if (this$DBPort == null ? other$DBPort != null : !this$DBPort.equals(other$DBPort)) return false;
    final Object this$TimeZone = this.getTimeZone();
    final Object other$TimeZone = other.getTimeZone();
    if (this$TimeZone == null ? other$TimeZone != null : !this$TimeZone.equals(other$TimeZone)) return false;
    return true;
}

/**
 * Returns true for any CustomerMasterOrm, including subclasses; a subclass adding its own state
 * can override this to refuse comparison with plain instances, which equals checks from the other
 * side.
 */
protected boolean canEqual(Object other) {
    return other instanceof CustomerMasterOrm;
}

/**
 * Folds the fields into one int in a fixed order (the four ints, then the seventeen Strings),
 * multiplying the running total by 59 before adding each field's hash.
 */
@Override
public int hashCode() {
    // 59 is the multiplier, and 43 is the fixed contribution of a null String, so null and a
    // String whose hash is 43 contribute the same amount.
    final int PRIME = 59;
    int result = 1;
    // For a fresh instance with every int at 0, the four int steps go 1 → 59 → 3481 → 205379 →
    // 12117361, since adding 0 only multiplies by 59.
    result = result * PRIME + this.getCustomerID();
    result = result * PRIME + this.getCustomerStatus();
    result = result * PRIME + this.getAddonId();
    result = result * PRIME + this.getIsSSLEnabled();
    final Object $CustomerName = this.getCustomerName();
    // On that fresh instance CustomerName is null, so the step gives 12117361 × 59 + 43 =
    // 714924342; the next step already exceeds the int range.
    result = result * PRIME + ($CustomerName == null ? 43 : $CustomerName.hashCode());
    final Object $CustomerDescription = this.getCustomerDescription();
    result = result * PRIME + ($CustomerDescription == null ? 43 : $CustomerDescription.hashCode());
    final Object $AliasName = this.getAliasName();
    result = result * PRIME + ($AliasName == null ? 43 : $AliasName.hashCode());
    final Object $IPAddress = this.getIPAddress();
    result = result * PRIME + ($IPAddress == null ? 43 : $IPAddress.hashCode());
    final Object $Port = this.getPort();
    result = result * PRIME + ($Port == null ? 43 : $Port.hashCode());
    final Object $WarFileName = this.getWarFileName();
    result = result * PRIME + ($WarFileName == null ? 43 : $WarFileName.hashCode());
    final Object $ContactNo = this.getContactNo();
    result = result * PRIME + ($ContactNo == null ? 43 : $ContactNo.hashCode());
    final Object $ContactName = this.getContactName();
    result = result * PRIME + ($ContactName == null ? 43 : $ContactName.hashCode());
    final Object $ContactAddress = this.getContactAddress();
    result = result * PRIME + ($ContactAddress == null ? 43 : $ContactAddress.hashCode());
    final Object $EmailAddress = this.getEmailAddress();
    result = result * PRIME + ($EmailAddress == null ? 43 : $EmailAddress.hashCode());
    final Object $DSNName = this.getDSNName();
    result = result * PRIME + ($DSNName == null ? 43 : $DSNName.hashCode());
    final Object $DBIPAddress = this.getDBIPAddress();
    result = result * PRIME + ($DBIPAddress == null ? 43 : $DBIPAddress.hashCode());
    final Object $DBName = this.getDBName();
    result = result * PRIME + ($DBName == null ? 43 : $DBName.hashCode());
    final Object $DBUID = this.getDBUID();
    result = result * PRIME + ($DBUID == null ? 43 : $DBUID.hashCode());
    final Object $DBPWD = this.getDBPWD();
    result = result * PRIME + ($DBPWD == null ? 43 : $DBPWD.hashCode());
    final Object $DBPort = this.getDBPort();
    result = result * PRIME + ($DBPort == null ? 43 : $DBPort.hashCode());
    final Object $TimeZone = this.getTimeZone();
    result = result * PRIME + ($TimeZone == null ? 43 : $TimeZone.hashCode());
    // Int overflow wraps silently in Java, so the result may be negative; that is harmless,
    // because only equal inputs need equal outputs.
    return result;
}

/**
 * Lists all 21 fields in declaration order, each as name=value; string concatenation prints a null
 * String field as the text null, and every value is shown as stored.
 */
@Override
public String toString() {
    return "CustomerMasterOrm(CustomerID=" + this.getCustomerID() + ", CustomerName=" + this.getCustomerName() + ", CustomerDescription=" + this.getCustomerDescription() + ", AliasName=" + this.getAliasName() + ", IPAddress=" + this.getIPAddress() + ", Port=" + this.getPort() + ", WarFileName=" + this.getWarFileName() + ", ContactNo=" + this.getContactNo() + ", ContactName=" + this.getContactName() + ", ContactAddress=" + this.getContactAddress() + ", EmailAddress=" + this.getEmailAddress() + ", DSNName=" + this.getDSNName() + ", DBIPAddress=" + this.getDBIPAddress() + ", DBName=" + this.getDBName() + ", DBUID=" + this.getDBUID() + ", DBPWD=" + this.getDBPWD() + ", DBPort=" + this.getDBPort() + ", CustomerStatus=" + this.getCustomerStatus() + ", TimeZone=" + this.getTimeZone() + ", AddonId=" + this.getAddonId() + ", IsSSLEnabled=" + this.getIsSSLEnabled() + ")";
}
}
