/*
 * A JSON-style list that forwards each List operation to one backing list and adds typed getters
 * that convert elements through TypeCasts. Primitive getters turn a null element into false or
 * zero, while most object getters hand null to the cast and return whatever it returns. Fluent
 * variants such as addItem and removeAt change the backing list and return this for chaining.
 * rawValue and valueType are transient slots that, within this class, only their accessors read or
 * write, and clone does not carry them over.
 */
package com.alipay.internal;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class ObjectList extends LoginInfoSerializer implements List<Object>, Cloneable, RandomAccess, Serializable {
    private static final long SERIAL_VERSION = 1L;
    /**
     * Backing store for every element operation. It is final and chosen by the constructor, and it
     * may be a list the caller still holds.
     */
    private final List<Object> items;
    /**
     * Transient, so neither rawValue nor valueType survives Java serialization. Both stay null
     * until their setters run.
     */
    protected transient Object rawValue;
    protected transient Type valueType;

    /**
     * A null element yields false. Anything else is converted by TypeCasts.castToBoolean and
     * unboxed, the same pattern the other primitive getters follow with zero.
     */
    public boolean getBoolean(int index) {
        Object value = get(index);
        if (value == null) {
            return false;
        }
        return TypeCasts.castToBoolean(value).booleanValue();
    }

    /**
     * Returns the cast result directly, so a null element is handled by castToByte rather than
     * defaulting to 0 as getByte does.
     */
    public Byte getByteObject(int index) {
        Object value = get(index);
        return TypeCasts.castToByte(value);
    }

    public byte getByte(int index) {
        Object value = get(index);
        if (value == null) {
            return 0;
        }
        return TypeCasts.castToByte(value).byteValue();
    }

    public Type getValueType() {
        return valueType;
    }

    public Date getDate(int index) {
        Object value = get(index);
        return TypeCasts.castToDate(value);
    }

    public Double getDoubleObject(int index) {
        Object value = get(index);
        return TypeCasts.castToDouble(value);
    }

    public double getDouble(int index) {
        Object value = get(index);
        if (value == null) {
            return 0.0d;
        }
        return TypeCasts.castToDouble(value).doubleValue();
    }

    public Float getFloatObject(int index) {
        Object value = get(index);
        return TypeCasts.castToFloat(value);
    }

    public float getFloat(int index) {
        Object value = get(index);
        if (value == null) {
            return 0.0f;
        }
        return TypeCasts.castToFloat(value).floatValue();
    }

    public int getInt(int index) {
        Object value = get(index);
        if (value == null) {
            return 0;
        }
        return TypeCasts.castToInt(value).intValue();
    }

    public Integer getIntegerObject(int index) {
        Object value = get(index);
        return TypeCasts.castToInt(value);
    }

    /**
     * An element that is already an ObjectList is returned as is. Any other element is converted
     * with LoginInfoSerializer.toJson and cast, so a conversion that yields some other type throws
     * ClassCastException.
     */
    public ObjectList getJSONArray(int index) {
        Object value = this.items.get(index);
        if (value instanceof ObjectList) {
            return (ObjectList) value;
        }
        return (ObjectList) LoginInfoSerializer.toJson(value);
    }

    /**
     * Same pattern for maps: an existing JsonMap is returned unchanged, and any other value is
     * converted with toJson and cast to JsonMap.
     */
    public JsonMap getJSONObject(int index) {
        Object value = this.items.get(index);
        if (value instanceof JsonMap) {
            return (JsonMap) value;
        }
        return (JsonMap) LoginInfoSerializer.toJson(value);
    }

    public Long getLongObject(int index) {
        Object value = get(index);
        return TypeCasts.castToLong(value);
    }

    public long getLong(int index) {
        Object value = get(index);
        if (value == null) {
            return 0;
        }
        return TypeCasts.castToLong(value).longValue();
    }

    /**
     * Converts the raw element to the requested class with TypeCasts.castToObject. An index out of
     * range throws from the backing list.
     */
    public <T> T getObject(int index, Class<T> type) {
        return TypeCasts.castToObject(this.items.get(index), type);
    }

    public Object getRawValue() {
        return this.rawValue;
    }

    public Short getShortObject(int index) {
        Object value = get(index);
        return TypeCasts.castToShort(value);
    }

    public short getShort(int index) {
        Object value = get(index);
        if (value == null) {
            return 0;
        }
        return TypeCasts.castToShort(value).shortValue();
    }

    public java.sql.Date getSqlDate(int index) {
        Object value = get(index);
        return TypeCasts.castToSqlDate(value);
    }

    public String getString(int index) {
        Object value = get(index);
        return TypeCasts.castToString(value);
    }

    public Timestamp getTimestamp(int index) {
        Object value = get(index);
        return TypeCasts.castToTimestamp(value);
    }

    public void setValueType(Type valueType) {
        this.valueType = valueType;
    }

    public void setRawValue(Object rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * Builds a new list with capacity equal to this size and converts each element with
     * TypeCasts.cast under the default ParseConfig, keeping order.
     */
    public <T> List<T> toList(Class<T> clazz) {
        List<T> list = new ArrayList<T>(size());
        ParseConfig config = ParseConfig.getDefault();
        for (Object item : this) {
            list.add(TypeCasts.cast(item, clazz, config));
        }
        return list;
    }

    @Override
    public boolean add(Object e) {
        return this.items.add(e);
    }

    @Override
    public boolean addAll(Collection<? extends Object> c) {
        return this.items.addAll(c);
    }

    @Override
    public void clear() {
        this.items.clear();
    }

    /**
     * Copies the element references into a fresh ArrayList, so adding to or removing from the
     * clone leaves this list unchanged, though the elements themselves are shared.
     */
    @Override
    public Object clone() {
        return new ObjectList(new ArrayList<Object>(this.items));
    }

    @Override
    public boolean contains(Object o) {
        return this.items.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return this.items.containsAll(c);
    }

    /**
     * Delegates to the backing list, so equality and hashCode depend only on the elements, and
     * rawValue and valueType play no part.
     */
    @Override
    public boolean equals(Object o) {
        return this.items.equals(o);
    }

    @Override
    public Object get(int index) {
        return this.items.get(index);
    }

    @Override
    public int hashCode() {
        return this.items.hashCode();
    }

    @Override
    public int indexOf(Object o) {
        return this.items.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    @Override
    public Iterator<Object> iterator() {
        return this.items.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return this.items.lastIndexOf(o);
    }

    @Override
    public ListIterator<Object> listIterator() {
        return this.items.listIterator();
    }

    /**
     * Inserts at pos, shifting later elements right, and returns this. pos must lie between 0 and
     * size inclusive.
     */
    public ObjectList insertItem(int pos, Object item) {
        this.items.add(pos, item);
        return this;
    }

    public ObjectList addItem(Object item) {
        this.items.add(item);
        return this;
    }

    public ObjectList insertAll(int index, Collection<? extends Object> c) {
        this.items.addAll(index, c);
        return this;
    }

    public ObjectList addAllItems(Collection<? extends Object> c) {
        this.items.addAll(c);
        return this;
    }

    @Override
    public boolean remove(Object item) {
        return this.items.remove(item);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return this.items.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return this.items.retainAll(c);
    }

    /**
     * Removes by position and discards the removed element, unlike remove(int), which returns it.
     */
    public ObjectList removeAt(int index) {
        this.items.remove(index);
        return this;
    }

    public ObjectList clearItems() {
        this.items.clear();
        return this;
    }

    @Override
    public int size() {
        return this.items.size();
    }

    /**
     * Returns a view from the backing list, not an ObjectList, so changes made through it appear
     * here.
     */
    @Override
    public List<Object> subList(int start, int end) {
        return this.items.subList(start, end);
    }

    /**
     * Removes the first equal element if one exists and drops the boolean result of remove.
     */
    public ObjectList removeItem(Object item) {
        this.items.remove(item);
        return this;
    }

    @Override
    public Object[] toArray() {
        return this.items.toArray();
    }

    public ObjectList removeAllItems(Collection<?> c) {
        this.items.removeAll(c);
        return this;
    }

    public ObjectList retainItems(Collection<?> c) {
        this.items.retainAll(c);
        return this;
    }

    /**
     * Goes through set, so it gets the same -1 append and null-padding behaviour.
     */
    public ObjectList setItem(int index, Object item) {
        set(index, item);
        return this;
    }

    public BigDecimal getBigDecimal(int index) {
        Object value = get(index);
        return TypeCasts.castToBigDecimal(value);
    }

    public BigInteger getBigInteger(int index) {
        Object value = get(index);
        return TypeCasts.castToBigInteger(value);
    }

    /**
     * Returns null for a null element explicitly instead of passing it to the cast.
     */
    public Boolean getBooleanObject(int index) {
        Object value = get(index);
        if (value == null) {
            return null;
        }
        return TypeCasts.castToBoolean(value);
    }

    @Override
    public void add(int index, Object item) {
        this.items.add(index, item);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Object> c) {
        return this.items.addAll(index, c);
    }

    @Override
    public ListIterator<Object> listIterator(int index) {
        return this.items.listIterator(index);
    }

    @Override
    public Object remove(int index) {
        return this.items.remove(index);
    }

    @Override
    public Object set(int index, Object item) {
        // -1 appends; an index past the end pads the list with nulls first.
        if (index == -1) {
            this.items.add(item);
        } else if (this.items.size() <= index) {
            // For example, with size 2 and index 5, nulls fill positions 2, 3 and 4, and the item
            // then lands at 5.
            for (int i = this.items.size(); i < index; i++) {
                this.items.add(null);
            }
            this.items.add(item);
        } else {
            // For an index in range, the element is replaced and the old one is returned.
            return this.items.set(index, item);
        }
        // Both appending branches return null because nothing was replaced.
        return null;
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return this.items.toArray(array);
    }

    public ObjectList() {
        this.items = new ArrayList<Object>();
    }

    public ObjectList(int initialCapacity) {
        this.items = new ArrayList<Object>(initialCapacity);
    }

    /**
     * Wraps the given list without copying, so later changes through either reference show up in
     * both.
     */
    public ObjectList(List<Object> items) {
        this.items = items;
    }
}
