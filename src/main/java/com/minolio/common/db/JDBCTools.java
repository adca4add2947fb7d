/*
 * Gathers a JDBC DatabaseMetaData's result sets by reflection. Each public method whose name
 * starts with get and that returns a ResultSet is invoked with wildcard or default arguments. The
 * results are keyed by method name and returned in name order, and calls that throw are left out.
 * The result sets are not closed here.
 */
package com.minolio.common.db;

import com.minolio.common.CommonTools;

import java.lang.reflect.Method;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class JDBCTools {
    public static Map<String,ResultSet> getJDBCMetaResultSets(DatabaseMetaData meta) {
        Map<String,ResultSet> r = new LinkedHashMap<String,ResultSet>();
        if (meta == null) { return r; }
        Method[] ms = meta.getClass().getMethods();
        for (Method m : ms) {
            if (!m.getName().startsWith("get")) { continue; }
            if (!ResultSet.class.isAssignableFrom(m.getReturnType())) { continue; }
            Class<?>[] mpt = m.getParameterTypes();

            // Parameters of any other type stay null, for example the String[] types argument of
            // getTables.
            Object[] mps = new Object[mpt.length];
            for (int i=0;i<mpt.length;i++) {
                if (mpt[i] == String.class) {
                    // A catalog (the first String, and the foreign one of getCrossReference) is a
                    // plain name, so null drops it from the search; "%", the SQL LIKE wildcard,
                    // makes every name pattern match all schemas and tables.
                    mps[i] = i == 0 || (i == 3 && m.getName().equals("getCrossReference")) ? null : "%";
                } else if (mpt[i] == int.class || Number.class.isAssignableFrom(mpt[i])) {
                    // For instance getIndexInfo's two boolean parameters receive the value built
                    // from true, and int parameters the one built from 0.
                    mps[i] = CommonTools.toValue(0,mpt[i]);
                } else if (mpt[i] == boolean.class || Boolean.class.isAssignableFrom(mpt[i])) {
                    mps[i] = CommonTools.toValue(true,mpt[i]);
                }
            }

            try {
                ResultSet rs = (ResultSet)m.invoke(meta,mps);
                // put replaces on a repeated key, so for an overloaded name the overload invoked
                // last is the one kept.
                r.put(m.getName(),rs);
            } catch (Throwable e) {
                ;
            }
        }
        // getMethods returns methods in no fixed order, so the entries are copied into a fresh
        // LinkedHashMap in sorted name order to give a stable result.
        Map<String,ResultSet> rS = new LinkedHashMap<String,ResultSet>();
        String[] ss = r.keySet().toArray(new String[r.size()]);
        Arrays.sort(ss);
        for (String s : ss) {
            rS.put(s,r.get(s));
        }
        return rS;
    }


}
