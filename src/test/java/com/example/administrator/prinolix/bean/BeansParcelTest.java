/*
 * Robolectric tests that each listed bean class writes itself to a Parcel and that its CREATOR
 * reads back an equal copy. filled() gives every instance field a distinct value from the counter
 * next, and describe() turns a bean into a string of its field names and values. The tests compare
 * those strings before and after the round trip.
 */
package com.example.administrator.prinolix.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** JOBS I1: every card bean comes back from a Parcel with each field in its place. */
@RunWith(RobolectricTestRunner.class)
public class BeansParcelTest {
    /**
     * The counter is shared by all beans and nested beans in one test, so no two fields get the
     * same value and a swapped read shows up. JUnit makes a new instance per test, so the counter
     * starts at 1 each time.
     */
    private int next = 1;

    @Test
    public void everyBeanSurvivesAParcelRoundTrip() throws Exception {
        Class<?>[] beans = {SubsidyCard.class, SubsidyClaim.class, Manage.class, InsClaim.class, ServiceCards.class,
                SubsidyCards.class, UnitServiceCard.class};
        for (Class<?> type : beans) {
            Object bean = filled(type);
            Parcel parcel = Parcel.obtain();
            ((Parcelable) bean).writeToParcel(parcel, 0);
            // Rewinding to 0 lets createFromParcel read from the start of what was written.
            parcel.setDataPosition(0);
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) type.getField("CREATOR").get(null);
            Object copy = creator.createFromParcel(parcel);
            assertEquals(type.getSimpleName(), describe(bean), describe(copy));
            // Reading must end exactly where writing ended, so a reader that consumes fewer or
            // more values than were written fails here even when the fields match.
            assertEquals(type.getSimpleName() + " read all it wrote", parcel.dataSize(), parcel.dataPosition());
            parcel.recycle();
        }
    }

    @Test
    public void aManageWithoutAnIdSurvivesAParcelRoundTrip() throws Exception {
        Manage bean = new Manage();
        bean.setManageName("m");
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(describe(bean), describe(Manage.CREATOR.createFromParcel(parcel)));
        parcel.recycle();
    }

    /** A bean whose every field holds a value of its own. */
    private Object filled(Class<?> type) throws Exception {
        java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        Object bean = c.newInstance();
        for (Field f : type.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            Class<?> t = f.getType();
            int v = next++;
            // For a bean whose fields come in the order String, int, boolean, the values are "s1",
            // 2 and false (3 is odd); fields of other types keep their defaults.
            if (t == String.class) f.set(bean, "s" + v);
            else if (t == int.class || t == Integer.class) f.set(bean, v);
            else if (t == long.class || t == Long.class) f.set(bean, (long) v);
            else if (t == double.class || t == Double.class) f.set(bean, v + 0.5);
            else if (t == float.class) f.setFloat(bean, v + 0.5f);
            else if (t == boolean.class) f.setBoolean(bean, v % 2 == 0);
            else if (Parcelable.class.isAssignableFrom(t)) f.set(bean, filled(t));
        }
        return bean;
    }

    private String describe(Object bean) throws Exception {
        StringBuilder sb = new StringBuilder(bean.getClass().getSimpleName()).append('{');
        for (Field f : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            Object v = f.get(bean);
            // Nested Parcelable beans are described field by field, so the comparison does not
            // depend on their equals.
            sb.append(f.getName()).append('=').append(v instanceof Parcelable ? describe(v) : v).append(',');
        }
        return sb.append('}').toString();
    }
}
