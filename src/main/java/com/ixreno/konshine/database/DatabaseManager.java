/*
 * Wraps Android SQLite access in helpers that build SQL by joining caller-supplied table names,
 * column lists and clause text, run it, and report the outcome as a boolean, count, rowid or
 * Cursor. Most helpers catch exceptions, log them and return false, 0 or a null Cursor, so callers
 * check the result rather than expect a throw. Any Cursor handed back belongs to the caller to
 * close. Schema helpers cover creating a table, adding a column, removing a column by rebuilding
 * the table, and existence checks, with the nested Fields class rendering column definitions for
 * createTable. The trailing log helpers act on a BleLog table through the static
 * KonshineApplication.liteDatabase, which must be open before they are called.
 */
package com.ixreno.konshine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixreno.KonshineApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseManager {
    private static final String TAG = "DatabaseManager";
    /**
     * Used only by the instance open methods; every other helper is static and takes the database
     * or a context as a parameter.
     */
    private Context context;

    public DatabaseManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the named database file in the app's private storage, creating it if absent, with no
     * cursor factory. The caller owns the returned handle and releases it with closeDatabase.
     */
    public SQLiteDatabase createDatabase(String fileName){
       return context.openOrCreateDatabase(fileName,Context.MODE_PRIVATE,null);
    }
    /**
     * Makes the same call as createDatabase, so opening a name that has no file yet creates it
     * rather than failing.
     */
    public SQLiteDatabase getDatabase(String fileName){
      return context.openOrCreateDatabase(fileName,Context.MODE_PRIVATE,null);
    }
    /**
     * Static form of the same open, for callers that hold a Context but no DatabaseManager
     * instance.
     */
    public static SQLiteDatabase getDatabase(Context context,String fileName){
        return context.openOrCreateDatabase(fileName,Context.MODE_PRIVATE,null);
    }

    /**
     * A null handle is ignored, so this can be called on a database that never opened.
     */
    public static void closeDatabase(SQLiteDatabase liteDatabase){
        if(liteDatabase!=null){
            liteDatabase.close();
        }
    }


    /**
     * 创建一个表
     * @param database
     * @param tablename  表名 如：BleDevice
     * @param primaryKeyFields 主键的字段  如果主键不重名就写多个
     * @param fields 创建的 字段每个字段  如：fieldname char(2),fieldd decimal(5,2),field char..
     * @return
     */
    public static boolean createTable(SQLiteDatabase database, String tablename, List<String> primaryKeyFields, List<Fields> fields){
        // Joins each Fields definition with commas: id INT and name VARCHAR with size 0 give id
        // INT,name VARCHAR(255). With the key list [id] the statement becomes CREATE TABLE IF NOT
        // EXISTS T (id INT,name VARCHAR(255) ,PRIMARY KEY (id)). IF NOT EXISTS lets a repeat call
        // succeed without touching an existing table's columns. Any exception, including a null
        // fields list, is logged and gives false.
        try {
            String field_str ="";
            for(int i=0;i<fields.size();i++){
                if(field_str.length()>0){
                    field_str+=","+fields.get(i).toString();
                }
                else {
                    field_str=fields.get(i).toString();
                }
            }
            // A null key list creates the table with no table-level PRIMARY KEY clause.
            if(primaryKeyFields ==null){
                database.execSQL("CREATE TABLE IF NOT EXISTS "+tablename+" ("+field_str+")");
            }
            else {
                String primaryKey_str ="";
                for(int i = 0; i< primaryKeyFields.size(); i++){
                    if(primaryKey_str.length()>0){
                        primaryKey_str+=","+ primaryKeyFields.get(i);
                    }
                    else {
                        primaryKey_str= primaryKeyFields.get(i);
                    }
                }
                database.execSQL("CREATE TABLE IF NOT EXISTS  "+tablename+" ("+field_str+" ,PRIMARY KEY ("+primaryKey_str+"))");
            }
            return true;
        }catch (Exception e){
            Log.e("DatabaseManager","createTable::"+e.getMessage());
            return false;
        }
    }
    /**
     * 添加一个字段
     * @param database
     * @param tablename
     * @param newfieldName
     * @param fieldType
     * @param defaultValue
     * @return
     */
    public static boolean addField(SQLiteDatabase database,String tablename, String newfieldName, String fieldType, Object defaultValue){
        // A null handle returns false before any SQL is built; other failures, such as a column
        // name the table already has, surface from execSQL and also give false.
        if(database == null){
            return false;
        }
        // A String or Date default is quoted; any other value, e.g. a number, is written as is.
        String default_val =  defaultValue instanceof String || defaultValue instanceof Date?"'"+defaultValue +"'":String.valueOf(defaultValue) ;
        // The DEFAULT clause is added only for a non-null defaultValue.
        String sql ="ALTER TABLE "+tablename+" ADD "+newfieldName+" "+fieldType+(defaultValue!=null?" default "+default_val:"");
        // For newfieldName Age, fieldType INT and default 0 the statement is ALTER TABLE T ADD Age
        // INT default 0; a String default x ends it with default 'x', and a null default leaves
        // the clause out.
        try{
            database.execSQL(sql);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            Log.e("addField",e.getMessage());
            return false;
        }
    }
    /**
     * 删除一个字段
     * @param database
     * @param tableName
     * @param fieldName
     * @return
     */
    public static boolean deleteField(SQLiteDatabase database,String tableName,String fieldName){
        // Removes the column by rebuilding the table: the remaining columns are copied into a new
        // table, the old table is dropped and the copy is renamed to the old name.
        if(database == null){
            return false;
        }
        try {
            // The columns come from PRAGMA table_info (name, type, notnull, dflt_value, pk), so the
            // rebuilt table keeps each column's type, NOT NULL, default and the primary key. The
            // compare ignores case.
            Cursor cursor= database.rawQuery("PRAGMA table_info("+ tableName+")",null);
            // If the table is missing, the column list is empty and CREATE TABLE throws, so the
            // method returns false with nothing changed.
            if(cursor!=null){
                // fieldList feeds the INSERT ... SELECT, fieldDefs the CREATE TABLE, and keyList
                // the PRIMARY KEY clause of the rebuilt table.
                StringBuilder fieldList=new StringBuilder(), fieldDefs=new StringBuilder(), keyList=new StringBuilder();
                // The pk column of table_info is a 1-based position within the primary key and 0
                // for other columns, so one slot per column is enough to place each key column at
                // its position.
                String[] keys=new String[cursor.getCount()];
                while (cursor.moveToNext()){
                    String name=cursor.getString(1);
                    if(!name.toLowerCase().equals(fieldName.toLowerCase())){
                        if(fieldList.length()>0){
                            fieldList.append(",");
                            fieldDefs.append(",");
                        }
                        fieldList.append(name);
                        fieldDefs.append(name+" "+cursor.getString(2)+(cursor.getInt(3)!=0?" NOT NULL":"")+(cursor.isNull(4)?"":" DEFAULT "+cursor.getString(4)));
                        if(cursor.getInt(5)>0){
                            keys[cursor.getInt(5)-1]=name;
                        }
                    }
                }
                // Null slots, from non-key columns or the removed column, are skipped. Example:
                // columns a (pk 1), b (pk 2), c (pk 0); removing c fills [a, b, null] and gives
                // key a,b, while removing a fills [null, b, null] and gives key b alone.
                for (String key : keys){
                    if(key!=null){
                        keyList.append(keyList.length()>0?","+key:key);
                    }
                }
                // Logs the kept column names at error level on every call.
                Log.e("deleteField", "字段列表="+fieldList.toString());
                cursor.close();
                // One transaction: a failure on any step leaves the original table as it was.
                database.beginTransaction();
                // The new table is always named temp1; if a table of that name already exists the
                // CREATE throws, the transaction rolls back, and the method returns false with the
                // original table intact.
                try {
                    //创建临时表
                    database.execSQL("CREATE TABLE temp1 ("+fieldDefs+(keyList.length()>0?",PRIMARY KEY ("+keyList+")":"")+")");
                    // Columns are listed by name in their original order on both sides, so each
                    // value lands in its own column of temp1.
                    database.execSQL("INSERT INTO temp1 SELECT "+fieldList.toString()+" FROM "+tableName);
                    //删除原表
                    database.execSQL("DROP TABLE "+tableName);
                    //替换原表的名字
                    database.execSQL("ALTER TABLE temp1 RENAME TO "+tableName);
                    // Without this mark endTransaction rolls back, which is what happens when any
                    // statement above throws before reaching it.
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }
            }
            // The branch where the cursor is null also returns true, with the table unchanged.
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            Log.e("deleteField",e.getMessage());
            return false;
        }

    }
    /***
     * 判断是否存在某一个表
     * @param database
     * @param tableName
     * @return boolean
     */
    public static boolean existsTable(SQLiteDatabase database, String tableName){
        // Counts sqlite_master entries of type table whose name equals the trimmed tableName,
        // bound as a parameter, so the stored spelling must match. Any exception, such as a null
        // tableName, is logged and gives false.
        boolean isExist = false;
        try {
            Cursor cursor = database.rawQuery("SELECT count(*) As c FROM sqlite_master WHERE type =\'table\' And name =? ",new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExist = true;
                }
            }
            cursor.close();
        }
        catch (Exception e){
            Log.e("DatabaseManager","isExistTable::"+e.getMessage());
        }
        return isExist;
    }

    /**
     * 判断字段是否存在
     * @param db
     * @param tableName
     * @param columnName
     * @return
     */
    public static boolean existsColumn(SQLiteDatabase db,String tableName,String columnName) {
        // A LIMIT 0 query returns no rows but its cursor still reports the column names, so the
        // check also works on an empty table.
        boolean flag=false;
        Cursor cursor=null;
        try {
            // Looks the name up among the table's column names; the compare ignores case. A
            // missing table throws, so the result stays false.
            cursor=db.rawQuery("SELECT * FROM "+tableName+" LIMIT 0", null);
            for (String name : cursor.getColumnNames()) {
                if (name.equalsIgnoreCase(columnName)) {
                    flag=true;
                }
            }
        }catch (Exception ex){
            Log.e("","existsColumn..."+ex.getMessage());
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * 添加一条数据
     * @param database
     * @param tablename
     * @param cv ContentValues 保存数组
     * @return
     */
    public static long insert(SQLiteDatabase database, String tablename, ContentValues cv){
        // Returns the new rowid; with CONFLICT_IGNORE a row that breaks a UNIQUE or PRIMARY KEY
        // constraint is skipped and the call returns -1, as it does for other SQLite errors. 0
        // comes back only when an exception escapes.
        try {
            return database.insertWithOnConflict(tablename,null,cv,SQLiteDatabase.CONFLICT_IGNORE);
        }catch (Exception e){
            Log.e("DatabaseManager","insert::"+e.getMessage());
            return 0;
        }
    }

    /**
     * 添加一条数据
     * 注意：必须使用单引号的只能用 '将其注释(String类型和Date类型才需要添加单引号),其他的不需要
     * @param database
     * @param tablename
     * @param fields  字段
     * @param values  值
     * @return
     */
    public static long insert(SQLiteDatabase database, String tablename, List<String> fields,  List<Object> values){
        // Pairs fields and values by position, so both lists need the same length and order.
        // Strings and Dates are wrapped in single quotes, a Date as its toString text; other
        // values go in as their string form, a null as null. Example: fields [kid, name] with
        // values [2, "a"] build INSERT INTO T(kid,name)VALUES(2,'a'). Returns 1 on success and 0
        // on failure, not a rowid.
        StringBuffer field_list = new StringBuffer(),
                value_list = new StringBuffer();
        for(int i=0;i<fields.size();i++){
            field_list.append(field_list.length()==0?fields.get(i):","+fields.get(i));
        }
        for (int i=0;i<values.size();i++){
            Object value = values.get(i);
            if(value_list.length()>0){
                if(value instanceof String||value instanceof Date){
                    value_list.append(",'" + value + "'");
                }
                else {
                    value_list.append( "," + value);
                }
            }
            else {
                if(value instanceof String||value instanceof Date){
                    value_list.append("'"+ value +"'");
                }
                else {
                    value_list.append(value);
                }
            }
        }
        try {
            database.execSQL("INSERT INTO "+tablename+"("+field_list.toString()+")VALUES("+value_list.toString()+")");
            return 1;
        }catch (Exception e){
            Log.e("DatabaseManager","insert::"+e.getMessage());
            return 0;
        }
    }

    /**
     * 添加一条数据
     * 注意：必须使用单引号的只能用 '将其注释(String类型和Date类型才需要添加单引号),其他的不需要
     * @param database
     * @param tablename
     * @param fieldValues  字段-值
     * @return
     */
    public static int insert(SQLiteDatabase database, String tablename, Map<String,Object> fieldValues){
        // Keys and values are appended in one pass over the entries, so columns and values stay
        // aligned in whatever order the map iterates. A null map returns 0 without touching the
        // database; quoting and the 1/0 result follow the list version.
        StringBuffer field_list = new StringBuffer(),
                value_list = new StringBuffer();
        if (fieldValues!=null){
          Iterator iterator = fieldValues.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String,Object> entry = (Map.Entry<String,Object>)iterator.next();
                field_list.append(field_list.length()==0?entry.getKey():","+entry.getKey());
                Object value = entry.getValue();
                if(value_list.length()>0){
                    if(value instanceof String||value instanceof Date){
                        value_list.append(",'" + value + "'");
                    }
                    else {
                        value_list.append( "," + value);
                    }
                }
                else {
                    if(value instanceof String||value instanceof Date){
                        value_list.append("'"+ value +"'");
                    }
                    else {
                        value_list.append(value);
                    }
                }
            }
            try {
                database.execSQL("INSERT INTO "+tablename+"("+field_list.toString()+")VALUES("+value_list.toString()+")");
                return 1;
            }catch (Exception e){
                Log.e("DatabaseManager","insert::"+e.getMessage());
                return 0;
            }
        }
        else {
            return 0;
        }

    }

    /**
     * 批量添加数据  执行事务
     * @param database
     * @param tablename
     * @param values 数据
     * @return 成功添加的条数
     */
    public static int insert(SQLiteDatabase database, String tablename, List<ContentValues> values){
        // All rows go into one transaction that is always committed; count grows for each insert
        // call that returns without throwing. A null list returns 0 without opening a transaction.
        if (values != null){
            database.beginTransaction();
            int count = 0;
            for (int i = 0; i < values.size(); i++) {
                try {
                    database.insert(tablename, null, values.get(i));
                    count++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            return count;
        }
        else {
            return 0;
        }
    }
    /**
     * 根据条件更新一条数据
     * 注意：必须使用单引号的只能用 '将其注释(String类型和Date类型才需要添加单引号),其他的不需要
     * @param database
     * @param tablename
     * @param value 字段-值 如：pid='3333',cname='qqqqq'
     * @param where where子句 如：kid='2'
     * @return
     */
    public static boolean update(SQLiteDatabase database, String tablename, String value,  String where){
        // value and where are pasted into the statement as written: value pid='3333' and where
        // kid='2' give UPDATE T SET pid='3333' WHERE kid='2'. True means the statement ran, even
        // if no row matched.
        try {
            database.execSQL("UPDATE "+tablename+" SET "+value+" WHERE "+where);
            return true;
        }catch (Exception e){
            Log.e("DatabaseManager","update::"+e.getMessage());
            return false;
        }
    }

    /**
     *根据条件更新一条数据
     * @param database
     * @param tablename
     * @param values 保存数据
     * @param whereClause 更新条件 如：whereClause="kid=?"
     * @param whereArgs 条件参数
     * @return
     */
    public static boolean update(SQLiteDatabase database, String tablename, ContentValues values, String whereClause, String[] whereArgs){
        // Returns true once the update runs, whatever number of rows it changed; whereArgs fill
        // the ? marks in whereClause in order.
        try {
            database.update(tablename,values,whereClause,whereArgs);
            return true;
        }catch (Exception e){
            Log.e("DatabaseManager","update::"+e.getMessage());
            return false;
        }
    }

    /**
     * 更新多个表数据
     * @param database
     * @param value
     * @param where
     * @param tableNames 多个表
     * @return
     */
    public static boolean update(SQLiteDatabase database, String  value,  String where,String... tableNames){
        // Runs the same SET and WHERE against each listed table inside one transaction. A table
        // whose UPDATE throws is logged and skipped while the others are still committed, so true
        // only means the array was non-null. With no table names the varargs array is empty, and
        // an empty transaction is committed with true returned.
        if(tableNames!=null){
            database.beginTransaction();
            for (int i=0;i<tableNames.length;i++){
                try {
                    database.execSQL("UPDATE "+tableNames[i]+" SET "+value+" WHERE "+where);
                }catch (Exception e){
                    Log.e("DatabaseManager","update::"+e.getMessage());
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 根据条件删除数据
     * 注意：必须使用单引号的只能用 '将其注释(String类型和Date类型才需要添加单引号),其他的不需要
     * @param database
     * @param tablename
     * @param where 删除条件 如：DELETE FROM tablename WHERE " + where，和Update不一样，里面没有set
     * @return
     */
    public static boolean delete(SQLiteDatabase database,String tablename, String where){
        // True means the statement ran, even when no row matched; the where text is inserted
        // exactly as written.
        try {
            database.execSQL("delete from "+tablename+" where "+where);
            return true;
        }catch (Exception e){
            Log.e("DatabaseManager","delete::"+e.getMessage());
            return false;
        }
    }
    /**
     * 根据条件删除数据
     * 注意：方法与上面的方法相同，只是传参的方式不同
     * @param database
     * @param tablename
     * @param whereClause 删除条件
     * @param whereArgs
     * @return
     */
    public static boolean delete(SQLiteDatabase database,String tablename, String whereClause,String [] whereArgs){
        // Unlike the raw-text delete, this returns true only when at least one row was removed,
        // and exceptions from SQLiteDatabase.delete are not caught here. A null whereClause
        // removes every row.
        return database.delete(tablename, whereClause,whereArgs)==0?false:true;
    }

    /**
     * 删除所有数据
     * @param database
     * @param tablename
     * @return
     */
    public static boolean deleteAll(SQLiteDatabase database,String tablename){
        // Removes the rows but keeps the table and its schema, unlike deleteTable.
        try {
            database.execSQL("DELETE FROM "+tablename);
            return true;
        }catch (Exception e){
            Log.e("DatabaseManager","deleteAll::"+e.getMessage());
            return false;
        }
    }
    /**
     * 删除表
     * @param liteDatabase
     * @param tableName
     * @return
     */
    public static boolean deleteTable(SQLiteDatabase liteDatabase,String tableName){
        // No IF EXISTS, so a missing table makes execSQL throw and the method return false.
        try {
            liteDatabase.execSQL("DROP TABLE "+tableName);
            return true;
        }catch (Exception e){
            Log.e("DatabaseManager","deleteTable::"+e.getMessage());
            return false;
        }
    }
    /**
     * 根据条件返回是否存在该数据
     * 注意：必须使用单引号的只能用 '将其注释(String类型和Date类型才需要添加单引号),其他的不需要
     * @param database
     * @param tablename
     * @param where 查询条件
     * @return boolean
     */
    public static boolean sqlFind(SQLiteDatabase database,String tablename, String where){
        // Runs the query only to test its row count; the cursor is closed on both return paths. A
        // where text that fails to run is logged and counted as not found.
        try {
            Cursor cursor = database.rawQuery("select * from  "+tablename+" where "+where,null);
            if(cursor.getCount() > 0){
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        }
        catch (Exception e){
            Log.e("DatabaseManager","sqlFind::"+e.getMessage());
            return false;
        }

    }

    /**
     * 获取查询游标
     * 根据条件查询，并返回根据指定的字段分组后对应的最小字段的全部数据
     * @param database
     * @param tablename
     * @param groupBy 分组字段
     * @param min_field
     * @return
     */
    public static Cursor rawQuery(SQLiteDatabase database,String tablename, String groupBy, String min_field){
        // Passes a null where clause so only the group-minimum filter applies.
        return rawQuery(database,tablename, groupBy,min_field,null);
    }
    /**
     * A non-null whereClause gets AND appended and is placed before the IN test. Example: table T,
     * groupBy dev, min_field id and whereClause a=1 give SELECT * FROM T WHERE a=1 AND id IN
     * (SELECT MIN(id) AS id FROM T GROUP BY dev). The subquery has no where clause, so minimums
     * are taken over the whole table. Returns null when the query throws.
     */
    public static Cursor rawQuery(SQLiteDatabase database,String tablename, String groupBy, String min_field,String whereClause){
        whereClause=whereClause==null?"":whereClause+" AND ";
        Cursor cursor = null;
        try {
            // Selects every row whose min_field equals the minimum of some group under GROUP BY
            // groupBy.
            cursor = database.rawQuery("SELECT * FROM "+tablename+" WHERE "+whereClause+min_field +" IN (SELECT MIN("+min_field+") AS "+min_field+
                    " FROM "+tablename+" GROUP BY "+groupBy+")",null);
        }catch (Exception e){
            Log.e("DatabaseManager","rawQuery::"+e.getMessage());
        }
        return cursor;
    }

    /**
     * No where clause and no ordering; the result has one row per group.
     */
    public static Cursor rawQuery(SQLiteDatabase database,String tablename,String groupBy){
       return rawQueryEx(database,tablename,groupBy,null);
    }

    /**
     * Groups the whole table, with no where clause, and orders the groups by orderBy.
     */
    public static Cursor rawQuery(SQLiteDatabase database,String tablename,String groupBy,String orderBy,boolean desc){
        return rawQueryEx(database,tablename,groupBy,null,orderBy,desc);
    }
    /**
     * 根据分组字段查询全部数据
     * @param database
     * @param tablename
     * @param groupBy
     * @param whereClause
     * @return
     */
    public static Cursor rawQueryEx(SQLiteDatabase database,String tablename,String groupBy,String whereClause){
         // A null or empty whereClause adds no WHERE and a null groupBy adds no GROUP BY, so both
         // null select the whole table. Returns null when the query throws.
         Cursor cursor = null;
        String whereStr = whereClause!=null&&whereClause.length()>0?" WHERE "+whereClause:"";
        try {
            cursor = database.rawQuery("SELECT * FROM "+tablename+whereStr+(groupBy!=null?" GROUP BY "+groupBy:""),null);
        }catch (Exception e){
            Log.e("DatabaseManager","rawQueryEx::"+e.getMessage());
        }
        return cursor;
    }

    /**
     * 查询并排序
     * 根据分组字段查询全部数据并排序(默认从小到大排)
     * @param database
     * @param tablename
     * @param groupBy
     * @param whereClause
     * @param orderBy
     * @param desc
     * @return
     */
    public static Cursor rawQueryEx(SQLiteDatabase database,String tablename,String groupBy,String whereClause,String orderBy,boolean desc){
        // Ascending unless desc is set; a null or empty orderBy drops the ORDER BY part and desc
        // is then ignored. Example: groupBy dev, orderBy LogTime and desc true give SELECT * FROM
        // T GROUP BY dev order by LogTime desc. Null is returned on failure.
        Cursor cursor = null;
        String whereStr = whereClause!=null&&whereClause.length()>0?" WHERE "+whereClause:"";
        try {
            cursor = database.rawQuery("SELECT * FROM "+tablename+whereStr+(groupBy!=null?" GROUP BY "+groupBy:"")+
                    (orderBy!=null&&orderBy.length()>0?" order by "+orderBy+(desc?" desc":" asc"):""),null);
        }catch (Exception e){
            Log.e("DatabaseManager","rawQueryEx::"+e.getMessage());
        }
        return cursor;
    }
    /**
     * 获取查询游标
     * 根据条件查询,并返回对应字段数据
     * @param database
     * @param tablename
     * @param where
     * @param whereArgs
     * @return
     */
    public static Cursor rawQuery(SQLiteDatabase database,String tablename, String where, String[] whereArgs){
        where = where!=null&&where.length()>0?" WHERE "+where:"";
        Cursor cursor = null;
        try {
            // The where text may hold ? marks, bound from whereArgs in order, so their counts must
            // match. The full statement is logged at error level on every call.
            String sqls ="SELECT * FROM "+tablename+where;
            Log.e("DatabaseManager","rawQuery::"+sqls);
            cursor = database.rawQuery(sqls,whereArgs);
        }catch (Exception e){
            Log.e("DatabaseManager","rawQuery::"+e.getMessage());
        }
        return cursor;
    }

    /**
     * 根据条件查询并排序并返回相应的字段数据
     * @param database
     * @param tablename
     * @param where
     * @param whereArgs
     * @param orderBy
     * @param desc
     * @return
     */
    public static Cursor rawQuery(SQLiteDatabase database,String tablename, String where, String[] whereArgs, String orderBy, boolean desc){
        // Builds the same query with an ORDER BY added; rawQueryLogData uses it with LogTime
        // ascending.
        String whereStr =where!=null&&where.length()>0?" WHERE "+where:"";
        String sqls ="SELECT * FROM "+tablename+whereStr+(orderBy!=null&&orderBy.length()>0?" order by "+orderBy+(desc?" desc":" asc"):"");
        Cursor cursor = null;
        try {
            Log.e("DatabaseManager","rawQuery::"+sqls);
            cursor = database.rawQuery(sqls,whereArgs);
        }catch (Exception e){
            Log.e("DatabaseManager","rawQuery::"+e.getMessage());
        }
        return cursor;
    }

    /**
     * 关联查询
     * @param database 数据库对象
     * @param joinfirst 第一张表
     * @param joinSecond 第二张表
     * @param joinfieldFst 关联字段
     * @param joinfieldSec 关联字段
     * @param where 查询条件
     * @param whereArgs 条件变量
     * @param isLeft true -left join,false -在 LEFT JOIN 前加 OUTER
     * @return
     */
    public static Cursor rawQuery(SQLiteDatabase database,String joinfirst, String joinSecond, String joinfieldFst, String joinfieldSec, String where, String[] whereArgs, boolean isLeft){
        // Each join field gets its table name prefixed unless its lowercase form already contains
        // the table's lowercase name followed by a dot. Example: tables A and B with fields id and
        // B.aid give SELECT * FROM A LEFT JOIN B ON A.id=B.aid. With isLeft false the word OUTER
        // is placed between the first table and LEFT JOIN. The where text follows the ON clause
        // and its ? marks take whereArgs. A null join field throws inside the try and yields null.
        Cursor cursor = null;
        try {
            String joinTableName= joinfirst+(isLeft?"":" OUTER ")+" LEFT JOIN "+joinSecond+" ON "+
                    (joinfieldFst.toLowerCase().indexOf(joinfirst.toLowerCase()+".")<0?joinfirst+"."+joinfieldFst:joinfieldFst)+"="+
                    (joinfieldSec.toLowerCase().indexOf(joinSecond.toLowerCase()+".")<0?joinSecond+"."+joinfieldSec:joinfieldSec)+
                    (where==null||where.length()==0?"":(" WHERE "+where));
            cursor = database.rawQuery("SELECT * FROM "+joinTableName,whereArgs);
        }catch (Exception e){
            Log.e("DatabaseManager","rawQuery::"+e.getMessage());
        }
        return cursor;
    }
    /**
     * 查询表的数据条数
     * @param database
     * @param tablename
     * @return
     */
    public static int getDataCount(SQLiteDatabase database,String tablename){
        // Reads the single COUNT(*) value, narrowed to int; gives 0 when the query fails, for
        // example on a missing table.
        int count=0;
        try {
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM "+tablename,null);
            cursor.moveToFirst();
            count = (int)cursor.getLong(0);
            cursor.close();
        }catch (Exception e){
            Log.e("DatabaseManager","getDataCount::"+e.getMessage());
        }
        return count;
    }
    /**
     * 查询数据表中，某字段最大值
     * @param database
     * @param tablename
     * @param field(某字段)
     * @return
     */
    public static int getColumnMax(SQLiteDatabase database, String tablename, String field){
        // The maximum is read as a long and cast to int. Any error gives 0, which the fallback in
        // getFirstNotExistNumber turns into 1.
        int max=0;
        try {
            Cursor cursor = database.rawQuery("SELECT MAX("+field+") FROM "+tablename,null);
            cursor.moveToFirst();
            max = (int)cursor.getLong(0);
            cursor.close();
        }catch (Exception e){
            Log.e("DatabaseManager","getColumnMax::"+e.getMessage());
        }
        return max;
    }


    /**
     * 获取指定字段的第一个不存在的值，如：值为0,1,2,3,4,5  缺失的值为6
     * @param database
     * @param tablename
     * @param field(某字段)
     * @return
     */
    public static int getFirstNotExistNumber(SQLiteDatabase database, String tablename,String field){
        // Reads the field from every row, keeps the values in ascending order as they arrive, then
        // hands the array to getNotExistNumber. Example: rows holding 3, 0, 1 build {0,1,3} and
        // the result is 2. If a step throws, such as reading a field the cursor lacks, the result
        // falls back to the column maximum plus one.
        int notExistNumber = 0;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM "+tablename,null);
            int[] values = new int[cursor.getCount()];
            int index=0;
            while (cursor.moveToNext()){
                int value= cursor.getInt(cursor.getColumnIndex(field));
                // 插入排序，保持数组从小到大
                for (int k=0;k<=index;k++){
                    // Each new value is swapped past larger ones, carrying the larger value on, so
                    // after the pass the largest sits at values[index]. Example: {0,3} plus 1
                    // swaps 3 out at k=1 and stores it at index 2, giving {0,1,3}.
                    if(values[k]>value){
                        int larger = values[k];
                        values[k]=value;
                        value=larger;
                    }
                }
                values[index]=value;
                index++;
            }
            cursor.close();
            notExistNumber = getNotExistNumber(values);
        }catch (Exception e){
           e.printStackTrace();
            notExistNumber = getColumnMax(database,tablename,field)+1;
        }
        return notExistNumber;
    }

    /**
     * 获取缺失的第一个值，如：{0,3,5} 缺失的值为1，{0,1,2} 缺失的值为3
     * @param values 从小到大排好序的值
     * @return
     */
    public static int getNotExistNumber(int[] values){
        // Expects ascending, distinct, non-negative values: in a run with no gap values[i] equals
        // i, so the first index whose value exceeds it is the missing number. An empty array
        // returns its length, 0.
        if(values.length>0){
            int start = 0;
            int firstvalue = values[start];
            // center is the middle index: for the 5 values {0,1,2,4,5} it is (5-1)/2 = 2.
            int center = (values.length-1)/2;
            //最小值大于0,缺失的值为0
            if(firstvalue>0){
                return 0;
            }
            else if(center<values.length){
                //中间的值大于中间的下标,缺失的值在前半部分
                if(values[center]>center){
                    start =0;
                    // Since values[center] exceeds center, the gap lies at or before center and
                    // this scan always returns inside the loop. Example: {0,3,5} has center 1 with
                    // values[1]=3, and i=1 is the first index below its value, giving 1.
                    for(int i=start;i<=center;i++){
                        if(values[i]>i){
                            return i;
                        }
                    }
                }
                //中间的值等于中间的下标,前半部分不缺,从中间往后找;都不缺则为数组长度
                else {
                    start = center;
                    // Example: {0,1,2,4,5} has center 2 with values[2]=2, so the scan starts at 2
                    // and returns 3, where values[3]=4. {0,1,2} finds no gap and falls through to
                    // the length 3.
                    for (int i=start;i<values.length;i++){
                        if(values[i]>i){
                            return i;
                        }
                    }
                }
            }
        }
        return values.length;
    }

    /**
     * Moves each element in begin..end that is at most pivot, a value rather than an index, to the
     * front of that range in the order met, and returns the index of the last such element. Gives
     * begin-1 when none qualify and -1 when the bounds check fails.
     */
    private int partition(int[] array, int n, int begin, int end, int pivot){
        if(n > 0 && begin >= 0 && end < n){
            int small = begin - 1;
            for(int index = begin;index <= end;++index){
                if(array[index] <= pivot){
                    ++small;
                    if(small != index){
                        int tmp = array[index];
                        array[index] = array[small];
                        array[small] = tmp;
                    }
                }
            }
            return small;
        }
        return -1;
    }
    /**
     * Narrows left..right by partitioning around the value mid: when the last element not above
     * mid lands at index mid, left moves past it, otherwise right becomes that index. After the
     * loop it returns left+1 if array[left] equals left, left if it is larger, and 0 otherwise.
     * Partitioning works in place, so the caller's array is reordered.
     */
    private int solution(int[] array,int left,int right){

        while(left < right){
            int mid = (left + right) / 2;
            int i = partition(array, array.length,left, right, mid);
            if(i == mid)
                left = i + 1;
            else right = i;
        }
        if(left == array[left]) return left + 1;
        if(array[left] > left) return left;

        return 0;
    }

    /**
     * Describes one column for createTable; toString renders name and type, adding a length for
     * character types and precision and scale for DECIMAL.
     */
    public static class Fields{
        private String FieldName;
        /**
         * Length for character types and second number of DECIMAL; 0 means the type's default
         * length for character types.
         */
        private int Size;
        private String fieldType;
        /**
         * First number of DECIMAL; it starts at 10, and a 0 is replaced by 5 in toString.
         */
        private int Precision =10;

        public Fields() {
        }
        public Fields(String FieldName,String fieldType) {
            this.FieldName=FieldName;
            this.fieldType=fieldType;
        }
        public String getFieldName() {
            return FieldName;
        }
        public void setFieldName(String fieldName) {
            FieldName = fieldName;
        }
        public String getFieldType() {
            return fieldType;
        }
        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }
        public int getSize() {
            return Size;
        }
        public void setSize(int size) {
            Size = size;
        }
        public int getPrecision() {
            return Precision;
        }
        public void setPrecision(int precision) {
            Precision = precision;
        }
        /**
         * Sets both DECIMAL numbers at once: (8,2) yields DECIMAL(8,2).
         */
        public void setDecimalPrecision(int precision,int size) {
            this.Precision = precision;
            this.Size=size;
        }
        /**
         * Its String members are constants to pass as fieldType; the SOURCE retention applies only
         * where the annotation itself is placed.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface FieldType{

            String	FIELD_TYPE_INT="INT";
            String	FIELD_TYPE_INTEGER="INTEGER";
            String	FIELD_TYPE_TINYINT="TINYINT";
            String	FIELD_TYPE_SMALLINT="SMALLINT";
            String	FIELD_TYPE_MEDIUMINT="MEDIUMINT";
            String	FIELD_TYPE_BIGINT="BIGINT";
            String	FIELD_TYPE_UNSIGNED_BIG_INT="UNSIGNED BIG INT";
            String	FIELD_TYPE_INT2="INT2";
            String	FIELD_TYPE_INT8="INT8";
            String	FIELD_TYPE_CHARACTER="CHARACTER";
            String	FIELD_TYPE_VARCHAR="VARCHAR";
            String	FIELD_TYPE_VARYING_CHARACTER="VARYING CHARACTER";
            String	FIELD_TYPE_NCHAR="NCHAR";
            String	FIELD_TYPE_NVARCHAR="NVARCHAR";
            String	FIELD_TYPE_NATIVE_CHARACTER="NATIVE CHARACTER";
            String	FIELD_TYPE_BLOB="BLOB";
            String	FIELD_TYPE_REAL="REAL";
            String	FIELD_TYPE_DECIMAL="DECIMAL";
            String	FIELD_TYPE_DOUBLE="DOUBLE";
            String	FIELD_TYPE_DOUBLE_PRECISION="DOUBLE PRECISION";
            String	FIELD_TYPE_FLOAT="FLOAT";
            String	FIELD_TYPE_NUMERIC="NUMERIC";
            String	FIELD_TYPEDATETIME="DATETIME";
            String	FIELD_TYPE_DATE="DATE";
            String	FIELD_TYPE_BOOLEAN="BOOLEAN";
            String	FIELD_TYPE_CLOB="CLOB";
            String	FIELD_TYPE_TEXT="TEXT";

        }
        /**
         * Matches the type ignoring case but appends to the caller's spelling: varchar with Size 0
         * gives name varchar(255), NCHAR with Size 30 gives name NCHAR(30). Other types, such as
         * INT, are used unchanged. The suffix is stored back into fieldType, so each further call
         * adds another one.
         */
        @Override
        public String toString() {
            String fieldStr="";
            String upper_fieldType = fieldType.toUpperCase();
            if(upper_fieldType.equals("CHARACTER")){
                fieldType=fieldType+(Size==0?"(20)":("("+Size+")"));
            }
            else if(upper_fieldType.equals("VARCHAR")){
                fieldType=fieldType+(Size==0?"(255)":("("+Size+")"));
            }
            else if(upper_fieldType.equals("VARYING CHARACTER")){
                fieldType=fieldType+(Size==0?"(255)":("("+Size+")"));
            }
            else if(upper_fieldType.equals("NCHAR")){
                fieldType=fieldType+(Size==0?"(50)":("("+Size+")"));
            }
            else if(upper_fieldType.equals("NATIVE CHARACTER")){
                fieldType=fieldType+(Size==0?"(70)":("("+Size+")"));
            }
            else if(upper_fieldType.equals("NVARCHAR")){
                fieldType=fieldType+(Size==0?"(100)":("("+Size+")"));
            }
            else if(upper_fieldType.equals("DECIMAL")){
                // DECIMAL always gets both numbers: with the defaults Precision 10 and Size 0 the
                // type becomes DECIMAL(10,0).
                Precision=Precision==0?5:Precision;
                fieldType=fieldType+"("+Precision+","+Size+")";
            }
            fieldStr=FieldName+" "+fieldType;
            return fieldStr;
        }
    }

    /*************************************** 日志表 **************************************************/

    /**
     * 添加日志 并自动删除旧的日志，删除保留两千条数据以后的数据
     * @param logTime 日志时间
     * @param logData  日志数据
     * @param describe  日志描述
     * @param iswrite 是否是发送数据
     * @return
     */
    public static long insertLogData(Date logTime,String logData,String describe,boolean iswrite){
        // Writes to the shared KonshineApplication.liteDatabase; LogTime holds epoch milliseconds
        // and IsWrite the boolean. Trimming runs only when the insert returns a positive rowid, so
        // an ignored or failed insert returns 0 and keeps older rows.
        ContentValues cValues = new ContentValues();
        cValues.put("LogTime",logTime.getTime());
        cValues.put("LogData",logData);
        cValues.put("IsWrite",iswrite);
        cValues.put("Describe",describe);
        if(insert(KonshineApplication.liteDatabase,"BleLog",cValues)>0){
            // Keeps the newest 2000 LogTime values: with 2003 rows the inner query sorts LogTime
            // descending, skips 2000 and yields the 3 oldest, which are deleted. Rows are matched
            // by LogTime value, so any row sharing one of those times goes too. Returns 1 only
            // when this trim statement also succeeds.
            String sql ="DELETE FROM BleLog WHERE (SELECT count(LogTime) FROM  BleLog)> "+ 2000 +" AND LogTime IN " +
                    "(SELECT LogTime FROM BleLog ORDER BY LogTime DESC LIMIT (SELECT count(LogTime) FROM BleLog) OFFSET  " + 2000+")";
            try {
                KonshineApplication.liteDatabase.execSQL(sql);
                return 1;
            }catch (Exception e){
                e.printStackTrace();
                return 0;
            }
        }
        else {
            return 0;
        }
    }
    /**
     * 删除指定时间的日志
     * @param startTime
     * @param endTime
     * @return
     */
    public static boolean deleteLogData(Date startTime,Date endTime){
        // The range is half-open: rows at startTime are deleted and rows at endTime kept. Returns
        // false when no row matched.
        String[] whereArgs = {String.valueOf(startTime.getTime()),String.valueOf(endTime.getTime())};
        return delete(KonshineApplication.liteDatabase,"BleLog","LogTime>=? and LogTime<?",whereArgs);
    }
    /**
     * Deletes every entry whose IsWrite flag matches; false when none did.
     */
    public static boolean deleteLogData(boolean iswrite){
        // IsWrite 以 1/0 保存
        String[] whereArgs = {iswrite?"1":"0"};
        return delete(KonshineApplication.liteDatabase,"BleLog","IsWrite=?",whereArgs);
    }
    /**
     * Combines the half-open time range with the IsWrite flag; the three arguments follow the
     * three ? marks in order.
     */
    public static boolean deleteLogData(Date startTime,Date endTime,boolean iswrite){
        String[] whereArgs = {String.valueOf(startTime.getTime()),String.valueOf(endTime.getTime()),iswrite?"1":"0"};
        return delete(KonshineApplication.liteDatabase,"BleLog","LogTime>=? and LogTime<? and IsWrite=?",whereArgs);
    }
    /**
     * Runs the caller's clause against BleLog; true only when at least one row was removed.
     */
    public static boolean deleteLogData(String whereClause,String[] whereArgs){
        return delete(KonshineApplication.liteDatabase,"BleLog",whereClause,whereArgs);
    }
    /**
     * 查询指定时间段的日志
     * @param startTime
     * @param endTime
     * @return
     */
    public static Cursor rawQueryLogData(Date startTime,Date endTime){
        // Same half-open range as deleteLogData; the caller closes the returned cursor, which is
        // null on failure.
        String[] whereArgs = {String.valueOf(startTime.getTime()),String.valueOf(endTime.getTime())};
        return rawQuery(KonshineApplication.liteDatabase,"BleLog","LogTime>=? and LogTime<?",whereArgs);
    }

    /**
     * 查询某种类型的日志（是否是发送给 设备的 数据）
     * true 为发送数据
     * @param iswrite
     * @return
     */
    public static Cursor rawQueryLogData(boolean iswrite){
        // Selects entries by IsWrite flag in no set order.
        String[] whereArgs = {iswrite?"1":"0"};
        return rawQuery(KonshineApplication.liteDatabase,"BleLog","IsWrite=?",whereArgs);
    }

    /**
     * 根据条件查询 并排序
     * @param whereStr
     * @param whereArgs
     * @return
     */
    public static Cursor rawQueryLogData(String whereStr,String[] whereArgs){
        // Sorted by LogTime oldest first, since desc is false; an empty whereStr selects every log
        // row.
        return rawQuery(KonshineApplication.liteDatabase,"BleLog",whereStr,whereArgs,"LogTime",false);
    }
}
