/*
 * Lazily builds the fixed list of DbTable schemas that DbHelper creates and upgrades; a new table
 * is added here.
 */
package com.cyrevo.dailyvr.database;

import java.util.ArrayList;
import java.util.List;

public class TableRegistry {
    private static List<DbHelper.DbTable> sTables = null;

    public static List<DbHelper.DbTable> getTables() {
        if (sTables == null) {
            sTables = new ArrayList<>();

            sTables.add(new ConnInfoDao.ConnTable());
        }
        return sTables;
    }
}
