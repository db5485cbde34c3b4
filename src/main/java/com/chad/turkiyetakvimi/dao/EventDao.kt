/*
 * Maps EventAlarm to the seven columns of EVENT_ALARM and back for greenDAO. The read methods take
 * a cursor and a column offset, the bind methods fill insert and update statements, and the key
 * methods let an insert write the new row id back into the entity. Column order is shared by
 * Properties, readEntity, bindValues and createTable, so it must change in all of them together.
 */
package com.chad.turkiyetakvimi.dao

import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import com.chad.turkiyetakvimi.models.EventAlarm
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.database.DatabaseStatement
import org.greenrobot.greendao.database.StandardDatabaseStatement
import org.greenrobot.greendao.internal.DaoConfig

/** DAO of the table EVENT_ALARM, one row per note. */
class EventDao(config: DaoConfig, daoSession: DaoSession?) : AbstractDao<EventAlarm, Long>(config, daoSession) {

    /** The columns; greenDAO reads these static fields by reflection, in ordinal order. */
    object Properties {
        /**
         * Ordinal 0 is the primary key in column _id; the boxed Long allows a null id before
         * insert.
         */
        @JvmField val id = Property(0, Long::class.javaObjectType, "id", true, "_id")
        @JvmField val name = Property(1, String::class.java, "name", false, "NAME")
        @JvmField val day = Property(2, Int::class.javaPrimitiveType, "day", false, "DAY")
        @JvmField val month = Property(3, Int::class.javaPrimitiveType, "month", false, "MONTH")
        @JvmField val year = Property(4, Int::class.javaPrimitiveType, "year", false, "YEAR")
        @JvmField val hour = Property(5, Int::class.javaPrimitiveType, "hour", false, "HOUR")
        @JvmField val minute = Property(6, Int::class.javaPrimitiveType, "minute", false, "MINUTE")
    }

    override fun readEntity(cursor: Cursor, offset: Int) = EventAlarm().also { readEntity(cursor, it, offset) }

    /**
     * Columns are read relative to offset, so this entity can be read from the middle of a wider
     * row; a NULL NAME becomes a null name.
     */
    override fun readEntity(cursor: Cursor, entity: EventAlarm, offset: Int) {
        entity.id = readKey(cursor, offset)
        entity.name = if (cursor.isNull(offset + 1)) null else cursor.getString(offset + 1)
        entity.day = cursor.getInt(offset + 2)
        entity.month = cursor.getInt(offset + 3)
        entity.year = cursor.getInt(offset + 4)
        entity.hour = cursor.getInt(offset + 5)
        entity.minute = cursor.getInt(offset + 6)
    }

    override fun readKey(cursor: Cursor, offset: Int) = if (cursor.isNull(offset)) null else cursor.getLong(offset)

    override fun bindValues(stmt: DatabaseStatement, entity: EventAlarm) {
        // Clearing first leaves a skipped null id or name as SQL NULL rather than a value bound
        // for an earlier entity; a null id then lets AUTOINCREMENT choose the key.
        stmt.clearBindings()
        entity.id?.let { stmt.bindLong(1, it) }
        entity.name?.let { stmt.bindString(2, it) }
        // Each bind index is the column's ordinal plus one.
        stmt.bindLong(3, entity.day.toLong())
        stmt.bindLong(4, entity.month.toLong())
        stmt.bindLong(5, entity.year.toLong())
        stmt.bindLong(6, entity.hour.toLong())
        stmt.bindLong(7, entity.minute.toLong())
    }

    override fun bindValues(stmt: SQLiteStatement, entity: EventAlarm) = bindValues(StandardDatabaseStatement(stmt), entity)

    /**
     * Runs after an insert, so the entity carries its new id and hasKey then returns true.
     */
    override fun updateKeyAfterInsert(entity: EventAlarm, rowId: Long): Long {
        entity.id = rowId
        return rowId
    }

    override fun getKey(entity: EventAlarm?) = entity?.id

    override fun hasKey(entity: EventAlarm) = entity.id != null

    override fun isEntityUpdateable() = true

    companion object {
        const val TABLENAME = "EVENT_ALARM"

        /**
         * IF NOT EXISTS makes a repeated call harmless.
         */
        fun createTable(db: Database) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS \"$TABLENAME\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "\"NAME\" TEXT, \"DAY\" INTEGER NOT NULL, \"MONTH\" INTEGER NOT NULL, " +
                    "\"YEAR\" INTEGER NOT NULL, \"HOUR\" INTEGER NOT NULL, \"MINUTE\" INTEGER NOT NULL);"
            )
        }
    }
}
