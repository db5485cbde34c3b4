/*
 * Builds one session over the database with its own EventDao, cloning the master's config so the
 * identity scope of the given type belongs to this session alone.
 */
package com.chad.turkiyetakvimi.dao

import com.chad.turkiyetakvimi.models.EventAlarm
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.AbstractDaoSession
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.identityscope.IdentityScopeType
import org.greenrobot.greendao.internal.DaoConfig

class DaoSession(
    db: Database,
    type: IdentityScopeType,
    daoConfigMap: Map<Class<out AbstractDao<*, *>>, DaoConfig>
) : AbstractDaoSession(db) {
    val eventDao: EventDao

    init {
        val config = daoConfigMap.getValue(EventDao::class.java).clone()
        config.initIdentityScope(type)
        eventDao = EventDao(config, this)
        // Lets session-level calls on an EventAlarm find this DAO.
        registerDao(EventAlarm::class.java, eventDao)
    }
}
