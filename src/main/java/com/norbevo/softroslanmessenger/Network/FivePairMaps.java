/*
 * Builds a map from five key/value pairs, wrapping each as a SimpleEntry in argument order and
 * handing them to EntryMapFactory.ofEntries, whose handling of duplicates applies here.
 */
package com.norbevo.softroslanmessenger.Network;

import app.dialogs.EntryMapFactory;

import java.util.AbstractMap;
import java.util.Map;

public abstract class FivePairMaps {

  public static Map pairsToMap(Object k1, Object v1, Object k2, Object v2, Object k3, Object v3, Object k4, Object v4, Object k5, Object v5) {
    return EntryMapFactory.ofEntries(new Map.Entry[]{
        new AbstractMap.SimpleEntry<>(k1, v1),
        new AbstractMap.SimpleEntry<>(k2, v2),
        new AbstractMap.SimpleEntry<>(k3, v3),
        new AbstractMap.SimpleEntry<>(k4, v4),
        new AbstractMap.SimpleEntry<>(k5, v5)});
  }

}
