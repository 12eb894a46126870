/*
 * Serializable operator record with an id and three name strings. Ordering uses only the id, but
 * equals and hashCode use all four fields. Operators that share an id and differ in a name
 * therefore compare as 0 yet are not equal.
 */
package app.card.fare.model;

import java.util.Objects;

public class Operator implements java.io.Serializable, Comparable {
    public final long id;
    public final String name;
    public final String shortName;
    public final String abbreviation;

    @Override
    public int compareTo(Object o) {
        // Casts without a check, so comparing with anything but an Operator throws
        // ClassCastException; ids are compared as longs, e.g. 3 before 10.
        return Long.valueOf(this.id).compareTo(Long.valueOf(((Operator)o).id));
    }

    public Operator(long id, String name, String shortName, String abbreviation) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.abbreviation = abbreviation;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Needs the exact class, so subclasses never equal an Operator.
        if (Operator.class != obj.getClass()) {
            return false;
        }
        final Operator other = (Operator) obj;
        if (this.id != other.id) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.shortName, other.shortName)) {
            return false;
        }
        if (!Objects.equals(this.abbreviation, other.abbreviation)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // For id 5 the fold gives 5, so hash is 47*3+5 = 146 before the names are mixed in.
        hash = 47 * hash + (int) (this.id ^ (this.id >>> 32));
        hash = 47 * hash + Objects.hashCode(this.name);
        hash = 47 * hash + Objects.hashCode(this.shortName);
        hash = 47 * hash + Objects.hashCode(this.abbreviation);
        return hash;
    }

    @Override
    public String toString() {
        return "Operator{" + "id=" + id + ", name=" + name + ", shortName=" + shortName + ", abbreviation=" + abbreviation + '}';
    }
}
