package com.ralnoro.jms.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A News as read in the list groups and cached per category in the DB. The cache gets its own
 * auto key, as one article may stand in several groups and categories.
 */
public class Huodong extends News {
    /**
     * Int key numbered by the DB, so the same article can be stored more than once.
     */
    @Id
    private int dbId;
}
