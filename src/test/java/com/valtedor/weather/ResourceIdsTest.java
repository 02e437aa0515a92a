/*
 * Compares every resource id in the R class with those in target/aapt/R.txt, keyed as type/name.
 * Each line is split on spaces: its second and third fields form the key, and its fourth, decoded
 * as hex or decimal, is the value.
 */
package com.valtedor.weather;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class ResourceIdsTest {
    @Test
    public void theCommittedRHoldsTheIdsThatAaptAssigns() throws Exception {
        Map<String, Integer> aapt = new HashMap<>();
        for (String line : Files.readAllLines(Path.of("target/aapt/R.txt"))) {
            String[] p = line.split(" ");
            aapt.put(p[1] + "/" + p[2], Integer.decode(p[3]));
        }
        Map<String, Integer> committed = new HashMap<>();
        for (Class<?> type : R.class.getClasses()) {
            for (Field f : type.getFields()) committed.put(type.getSimpleName() + "/" + f.getName(), f.getInt(null));
        }
        assertEquals(aapt, committed);
    }
}
