/*
 * Immutable name and value pair whose name is required and whose value may be null; equality and
 * hashing cover both fields.
 */
package app.util;

import android.text.TextUtils;

public class NameValuePair implements Cloneable, Marker2 {

    private final String name;
    private final String value;

    /**
     * Constructor taking a name and a value. The value may be null.
     *
     * @param name The name.
     * @param value The value.
     */
    public NameValuePair(String name, String value) {
        super();
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    /**
     * A shallow copy is enough because both fields are final strings.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // defined to make it public
        return super.clone();
    }

    @Override
    public boolean equals (final Object object) {
        if (object == null) return false;
        if (this == object) return true;
        if (object instanceof NameValuePair) {
            NameValuePair that = (NameValuePair)object;
            // TextUtils.equals treats two null values as equal, which matches hashCode counting a
            // null value as 0.
            return this.name.equals(that.name)
                    && TextUtils.equals(this.value, that.value);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return name.hashCode() ^ (value == null ? 0 : value.hashCode());
    }


    @Override
    public String toString() {
        // A null value is written as the text null, for example key=null.
        return this.name + "=" + this.value;
    }

}
