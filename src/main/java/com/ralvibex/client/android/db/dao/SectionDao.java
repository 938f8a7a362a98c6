/*
 * Section DAO type with EntityDao operations plus mongoId lookups and posting reset.
 */
package com.ralvibex.client.android.db.dao;

import com.ralvibex.client.android.db.entities.Section;

public interface SectionDao extends MongoEntityDao<Section> {

}
