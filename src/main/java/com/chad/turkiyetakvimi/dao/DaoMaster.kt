package com.chad.turkiyetakvimi.dao

import android.content.Context
import org.greenrobot.greendao.AbstractDaoMaster
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.database.DatabaseOpenHelper
import org.greenrobot.greendao.identityscope.IdentityScopeType

/**
 * greenDAO's master of schema 1, written by hand as its generator would: it registers EventDao
 * and its OpenHelper creates the table on the first open.
 */
class DaoMaster(db: Database) : AbstractDaoMaster(db, SCHEMA_VERSION) {
    init {
        registerDaoClass(EventDao::class.java)
    }

    override fun newSession() = newSession(IdentityScopeType.Session)

    override fun newSession(type: IdentityScopeType) = DaoSession(db, type, daoConfigMap)

    class OpenHelper(context: Context, name: String) : DatabaseOpenHelper(context, name, SCHEMA_VERSION) {
        override fun onCreate(db: Database) = EventDao.createTable(db)
    }

    companion object {
        const val SCHEMA_VERSION = 1
    }
}
