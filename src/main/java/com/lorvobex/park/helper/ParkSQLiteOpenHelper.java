/*
 * Creates and migrates the SQLite store for picture books, their shelf entries, shelf groups,
 * audios, audio albums and the audio shelf. A fresh database gets all six tables from onCreate. An
 * upgrade to version 25 clears a thumbnail folder in the background and removes a download queue
 * file. For old versions up to 24, it also reads the rows worth keeping into beans, drops and
 * recreates every table, then writes those beans back. The three list methods read a version-24
 * schema and must run before the drops; version 23 is read by an inline query, and older databases
 * are rebuilt empty.
 */
package com.lorvobex.park.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.bean.GameBookMark;
import com.lorvobex.bean.PageBookMark;
import com.lorvobex.common.Constant;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookShelfBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Android calls onCreate when the database file is new and onUpgrade when its stored version is
 * below DATABASE_VERSION, passing the same open handle that the list methods below query.
 */
public class ParkSQLiteOpenHelper extends SQLiteOpenHelper {
    public ParkSQLiteOpenHelper(Context context) {
        // The null cursor factory makes queries return the platform's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static final String  DATABASE_NAME = "xingbook.db";
    /**
     * Raising this makes existing installs run onUpgrade; the thumbnail cleanup there tests the
     * literal 25, so both must change together.
     */
    public static final int DATABASE_VERSION = 25;
    public static final String TABLE_BOOKS = "books";
    public static final String TABLE_SHELFBOOKS = "shelfbooks";
    public static final String TABLE_SHELFGROUPS = "groups";
    public static final String TABLE_AUDIOS = "audios";
    public static final String TABLE_ALBUM = "album";
    public static final String TABLE_SHELF_AUDIOS = "shelf_audios";
    @Override
    public void onCreate(SQLiteDatabase db) {
        // One builder is reused for every statement, emptied with delete(0, length) before each
        // new one.
        StringBuilder sql = null;
        // A failing CREATE skips the remaining ones and is only printed, so onCreate still returns
        // normally with just the tables made so far.
        try {
            //创建绘本表
            sql = new StringBuilder();
            sql.append("CREATE TABLE ").append(TABLE_BOOKS);
            // The 32-character id is shared with shelfbooks.id; listDownBook and the migration
            // join the two tables on it.
            sql.append(" (id CHARACTER(32) PRIMARY KEY,");
            sql.append("name VARCHAR(100),");//绘本名称
            sql.append("downstate INTEGER DEFAULT 0,");//下载状态
            sql.append("type INTEGER DEFAULT 0,");//类型
            sql.append("language VARCHAR(100),");//语言
            sql.append("brief TEXT,");//简介
            sql.append("summary TEXT,");//介绍
            sql.append("dversion INTEGER DEFAULT 0,");//下载版本
            sql.append("lversion INTEGER DEFAULT 0,");//目录版本
            sql.append("dtime INTEGER DEFAULT 0,");//下载时间
            // A new row starts with one reference unless the insert supplies ref.
            sql.append("ref INTEGER DEFAULT 1,");//引用次数
            sql.append("downurl VARCHAR(120),");//下载地址
            sql.append("imgurl VARCHAR(120)");//图片地址
            sql.append(')');
            db.execSQL(sql.toString());
            //创建绘本书架表
            sql.delete(0, sql.length());
            sql.append("CREATE TABLE ").append(TABLE_SHELFBOOKS);
            // Same key as books.id, so a book can have at most one shelf row.
            sql.append(" (id CHARACTER(32) PRIMARY KEY,");//绘本ID
            sql.append("groupid INTEGER DEFAULT 0,");//本地数据，绘本所在的分组，默认放在未分组
            sql.append("od INTEGER DEFAULT 0,");//本地数据，用于绘本排序
            sql.append("bookmark VARCHAR(100),");//页签书签
            // Six semicolon-separated fields read by listDownBook: for this default, index 0 gives
            // -1, index 1 gives 0, indexes 2 and 3 give 1 (read as true), index 4 is not read, and
            // index 5 gives 0 (read as false).
            sql.append("setting VARCHAR(100) DEFAULT '-1;0;1;1;0;0',");//图书设置
            sql.append("rtime INTEGER DEFAULT 0");
            sql.append(')');
            db.execSQL(sql.toString());
            //创建分组表
            sql.delete(0, sql.length());
            sql.append("CREATE TABLE ").append(TABLE_SHELFGROUPS);
            // An INTEGER PRIMARY KEY aliases the rowid, so inserts without an id get one assigned.
            sql.append(" (id INTEGER PRIMARY KEY,");//分组ID
            sql.append("name VARCHAR(50)");//分组名称
            sql.append(')');
            db.execSQL(sql.toString());
            //创建音频表
            sql.delete(0, sql.length());
            sql.append("CREATE TABLE ").append(TABLE_AUDIOS);
            sql.append(" (id CHARACTER(32) PRIMARY KEY,");//音频ID
            sql.append("name VARCHAR(100),");//音频名称
            sql.append("digest CHARACTER(32),");//摘要
            sql.append("duration INTEGER,");//时长
            sql.append("bookid CHARACTER(32),");//绘本ID
            sql.append("downstate INTEGER DEFAULT 0,");//下载状态
            // The migration inserts an audio the first time its id is met, leaving this default of
            // 1, and adds 1 for each later shelf entry that points at the same id.
            sql.append("ref INTEGER DEFAULT 1,");//引用次数
            sql.append("dtime INTEGER DEFAULT 0,");//下载完成时间
            sql.append("downurl VARCHAR(120)");//下载地址
            sql.append(')');
            db.execSQL(sql.toString());
            //专辑表--音频
            sql.delete(0, sql.length());
            sql.append("CREATE TABLE ").append(TABLE_ALBUM);
            sql.append(" (id CHARACTER(32) PRIMARY KEY,");//专辑ID
            sql.append("name VARCHAR(100),");//专辑名称
            sql.append("contentnum INTEGER,");//专辑内容数
            sql.append("type INTEGER DEFAULT 0,");//专辑类型
            sql.append("summary TEXT,");//介绍
            sql.append("brief VARCHAR(200),");//简介
            sql.append("mark INTEGER,");//标记
            sql.append("ctime INTEGER,");//创建时间
            sql.append("mtime INTEGER,");//修改时间
            sql.append("imgurl VARCHAR(100)");//图片地址
            sql.append(')');
            db.execSQL(sql.toString());
            //创建音频书架表
            sql.delete(0, sql.length());
            sql.append("CREATE TABLE ").append(TABLE_SHELF_AUDIOS);
            // AUTOINCREMENT ids only grow, so listDownAudios' ORDER BY id returns loose audios in
            // insertion order.
            sql.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT,");//id
            sql.append("albumid CHARACTER(32),");//专辑id 对应TABLE_ALBUM里面的id
            sql.append("albumname VARCHAR(100),");//专辑名称
            sql.append("audioid CHARACTER(32),");//音频id
            sql.append("od INTEGER,");//排序
            // Readers test this column differently: album items need mark&1=1, while loose audios
            // need mark exactly 0.
            sql.append("mark INTEGER DEFAULT 0,");//1:专辑 0:音频
            sql.append("rtime INTEGER,");//最后更新
            sql.append("brief TEXT,");//简介
            sql.append("type INTEGER DEFAULT 0");//专辑类型
            sql.append(')');
            db.execSQL(sql.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // newVersion is always DATABASE_VERSION here, so this runs on every upgrade to 25,
        // whatever the old version.
        if (newVersion==25){
            // The deletion runs on a pool thread and is not awaited; the migration below continues
            // at once, and any failure in deleteFile goes unreported.
            ManagerInterface.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    File item = new File(Constant.THUMB_PATH);
                    deleteFile(item);
                }
            });
        }
        // The queue file is removed on every upgrade, and any error is swallowed so the migration
        // still runs.
        try {
            File queuePath = new File(Constant.DOWNLOAD_PATH + ".queue");
            if (queuePath.exists()) {
                queuePath.delete();
            }
        } catch (Exception e) {
        }
        // Versions 25 and up skip the data rebuild; all three lists stay empty unless the old
        // version is 23 or 24.
        if (oldVersion <= 24){
            ArrayList<XingBookBean> oldStorys= new ArrayList<>();//旧版数据
            ArrayList<AudioAlbum> albums = new ArrayList<>();//音频专辑列表
            ArrayList<AudioBean>  audios = new ArrayList<>();//非专辑音频列表
            StringBuilder sql = new StringBuilder();
            // Version 24 already has this class's column names, so the shared list methods can
            // read it; they must run here, before the tables are dropped.
            if (oldVersion==24){
                listDownAudioAlbum(albums,db);
                listDownBook(oldStorys,db);
                listDownAudios(audios,db);
            }else if (oldVersion==23) {
                sql.delete(0, sql.length());
                // Of the fourteen selected columns, only positions 0, 1, 2, 3, 5, 6, 7, 12 and 13
                // are read below.
                sql.append("SELECT id,name,dtime,state,bookMark,language,summary,rtime,count,setting,groupId,od,mVersion,type FROM books");
                Cursor cur = db.rawQuery(sql.toString(), null);
                try {
                    while (cur.moveToNext()) {
                        XingBookShelfBean book = new XingBookShelfBean(cur.getString(0), cur.getString(1));
                        book.setDtime(cur.getLong(2));
                        int state = 0;
                        // Old states map to new ones: 0 becomes 1, 1 to 3 become 4, 4 becomes 0,
                        // and 5 becomes 3; any other value leaves the initial 0. For example, an
                        // old state of 2 is stored as 4.
                        switch (cur.getInt(3)) {
                            case 0:
                                state = 1;
                                break;
                            case 1:
                            case 2:
                            case 3:
                                state = 4;
                                break;
                            case 4:
                                state = 0;
                                break;
                            case 5:
                                state = 3;
                                break;
                        }
                        book.setDownstate(state);
                        book.setLanguage(cur.getString(5));
                        book.setSummary(cur.getString(6));
                        book.setRtime(cur.getLong(7));
                        // The old mVersion column becomes both the download and the latest version.
                        book.setdVersion(cur.getInt(12));
                        book.setlVersion(cur.getInt(12));
                        book.setBookType(cur.getInt(13));
                        oldStorys.add(book);
                    }
                }finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }
            // Drops every current table plus several names not in the current schema; IF EXISTS
            // lets each drop run whether or not that table is present.
            try {
                db.execSQL(sql.delete(0,sql.length()).append("DROP TABLE IF EXISTS books").toString());
                db.execSQL(sql.delete(0, sql.length()).append("DROP TABLE IF EXISTS menus").toString());//图书目录表
                db.execSQL(sql.delete(0, sql.length()).append("DROP TABLE IF EXISTS audios").toString());
                db.execSQL(sql.delete(0, sql.length()).append("DROP TABLE IF EXISTS course").toString());
                db.execSQL(sql.delete(0, sql.length()).append("DROP TABLE IF EXISTS course_books").toString());
                db.execSQL(sql.delete(0, sql.length()).append("DROP TABLE IF EXISTS course_content").toString());
                db.execSQL(sql.delete(0, sql.length()).append("DROP TABLE IF EXISTS course_slog").toString());
                db.execSQL(sql.delete(0, sql.length()).append("DROP TABLE IF EXISTS shelfbooks").toString());
                db.execSQL(sql.delete(0, sql.length()).append("DROP TABLE IF EXISTS groups").toString());
                db.execSQL(sql.delete(0, sql.length()).append("DROP TABLE IF EXISTS ").append(TABLE_ALBUM).toString());
                db.execSQL(sql.delete(0, sql.length()).append("DROP TABLE IF EXISTS ").append(TABLE_SHELF_AUDIOS).toString());
                // Recreates the six current tables; if any drop throws, this call is skipped and
                // the error is only printed.
                onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Books are rewritten in one transaction, so a failure on any row rolls back every
            // book and shelf row in this batch.
            if (oldStorys.size() > 0) {
                db.beginTransaction();
                try {
                    for (XingBookBean story : oldStorys) {
                        sql.delete(0,sql.length());
                        HashMap<String,Object> data = new HashMap<>();
                        data.put("id", story.getOrid());
                        data.put("name",story.getName());
                        data.put("type",story.getBookType());
                        data.put("language", story.getLanguage());
                        data.put("brief",story.getBrief());
                        data.put("summary",story.getSummary());
                        data.put("dversion",story.getdVersion());
                        data.put("lversion",story.getlVersion());
                        data.put("dtime",story.getDtime());
                        data.put("downurl",story.getDownUrl());
                        data.put("imgurl",story.getThumb());
                        data.put("downstate", story.getDownstate());
                        // getInsertSql writes the statement for this map into sql, which is then
                        // executed; columns left out of the map, such as ref, keep their defaults.
                        DatabaseHelper.getInsertSql(TABLE_BOOKS, data,sql);
                        db.execSQL(sql.toString());
                    }
                    // Shelf rows get only the id, so groupid, od, bookmark, setting and rtime take
                    // their column defaults, and the bookmarks and settings read by listDownBook
                    // are not written back.
                    for (XingBookBean story : oldStorys) {
                        sql.delete(0,sql.length());
                        HashMap<String,Object> data = new HashMap<>();
                        data.put("id", story.getOrid());
                        DatabaseHelper.getInsertSql(TABLE_SHELFBOOKS, data,sql);
                        db.execSQL(sql.toString());
                    }
                    // Without this call, endTransaction rolls back; an exception thrown earlier
                    // jumps past it to the catch.
                    db.setTransactionSuccessful();
                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
            // Albums and their audios share one transaction, separate from the books batch, so a
            // failure here leaves the migrated books in place.
            if (albums.size() > 0) {
                try {
                    db.beginTransaction();
                    for (AudioAlbum album : albums) {
                        HashMap<String,Object> data = new HashMap<>();
                        data.put("id",album.getOrid());
                        data.put("name",album.getName());
                        data.put("contentnum",album.getTotal());
                        data.put("type",album.getResType());
                        data.put("summary",album.getSummary());
                        data.put("brief",album.getBrief());
                        // Mark 1 lets listDownAudioAlbum select this album on a later run; the
                        // creation and modification times are reset to the migration time.
                        data.put("mark",1);
                        long time = System.currentTimeMillis();
                        data.put("ctime",time);
                        data.put("mtime",time);
                        data.put("imgurl",album.getThumb());
                        DatabaseHelper.getInsertSql(TABLE_ALBUM, data, sql.delete(0,sql.length()));
                        db.execSQL(sql.toString());
                        for (Object res : album.getItems()) {
                            AudioBean audio = (AudioBean)res;
                            sql.delete(0,sql.length());
                            sql.append("SELECT * FROM ").append(TABLE_AUDIOS);
                            sql.append(" WHERE id=?");
                            // Checks whether an earlier album or item in this batch already
                            // inserted the audio row, since the tables start empty after onCreate.
                            Cursor cur = db.rawQuery(sql.toString(),new String[]{String.valueOf(audio.getOrid())});
                            boolean isExist = false;
                            if (cur.moveToNext()){
                                isExist = true;
                            }
                            cur.close();
                            sql.delete(0,sql.length());
                            data.clear();
                            data.put("albumid", audio.getAlbumid());
                            data.put("albumname", audio.getAlbumName());
                            data.put("audioid", audio.getOrid());
                            data.put("od", audio.getOd());
                            // Mark 1 files the shelf row under its album; rtime is not carried
                            // over and is left null.
                            data.put("mark", 1);
                            data.put("brief", audio.getBrief());
                            data.put("type",audio.getResType());
                            DatabaseHelper.getInsertSql(TABLE_SHELF_AUDIOS, data, sql);
                            db.execSQL(sql.toString());
                            sql.delete(0,sql.length());
                            // For example, an audio in two albums is inserted while handling the
                            // first one with ref 1, and handling the second one raises ref to 2.
                            if (isExist){
                                sql.append("UPDATE ").append(TABLE_AUDIOS);
                                sql.append(" SET ref=ref+1 WHERE id=?");
                                db.execSQL(sql.toString(), new Object[]{String.valueOf(audio.getOrid())});
                            }else{
                                sql.delete(0,sql.length());
                                data.clear();
                                data.put("id", audio.getOrid());
                                data.put("name", audio.getName());
                                data.put("duration",audio.getDuration());
                                data.put("bookid",audio.getBookId());
                                data.put("dtime",audio.getDtime());
                                data.put("downstate",audio.getDownstate());
                                DatabaseHelper.getInsertSql(TABLE_AUDIOS, data,sql);
                                db.execSQL(sql.toString());
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }//end updata albums
            // Loose audios run after albums, so one that is also in an album finds its row already
            // present and only increments ref.
            if (audios.size()>0){
                try {
                    db.beginTransaction();
                    for (Object res : audios) {
                        AudioBean audio = (AudioBean)res;
                        sql.delete(0, sql.length());
                        sql.append("SELECT * FROM ").append(TABLE_AUDIOS);
                        sql.append(" WHERE id=?");
                        Cursor cur = db.rawQuery(sql.toString(), new String[]{String.valueOf(audio.getOrid())});
                        boolean isExist = false;
                        if (cur.moveToNext()){
                            isExist = true;
                        }
                        cur.close();
                        sql.delete(0,sql.length());
                        HashMap<String,Object> data = new HashMap<>();
                        data.put("albumid", audio.getAlbumid());
                        data.put("albumname", audio.getAlbumName());
                        data.put("audioid", audio.getOrid());
                        // Mark 0 keeps the row out of album queries; od is not set, so the column
                        // stays null.
                        data.put("mark", 0);
                        data.put("brief", audio.getBrief());
                        data.put("type",audio.getResType());
                        DatabaseHelper.getInsertSql(TABLE_SHELF_AUDIOS, data, sql);
                        db.execSQL(sql.toString());
                        sql.delete(0, sql.length());
                        if (isExist){
                            sql.append("UPDATE ").append(TABLE_AUDIOS);
                            sql.append(" SET ref=ref+1 WHERE id=?");
                            db.execSQL(sql.toString(), new Object[]{String.valueOf(audio.getOrid())});
                        }else {
                            data.clear();
                            data.put("id", audio.getOrid());
                            data.put("name", audio.getName());
                            data.put("duration",audio.getDuration());
                            data.put("bookid",audio.getBookId());
                            data.put("dtime",audio.getDtime());
                            data.put("downstate",audio.getDownstate());
                            DatabaseHelper.getInsertSql(TABLE_AUDIOS, data,sql);
                            db.execSQL(sql.toString());
                        }
                    }
                    db.setTransactionSuccessful();
                }catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    db.endTransaction();
                }
            }
        }
    }
    /**
     * Recursively deletes files depth first and returns false at the first file that fails to
     * delete, leaving the remaining entries untouched; directory entries themselves are not passed
     * to delete, and an empty directory returns true.
     */
    private boolean deleteFile(File file){
        boolean result;
        if (file.isDirectory()){
            String[] list = file.list();
            // list() can return null when the directory cannot be read; that case is treated as
            // empty.
            if (list!=null&&list.length>0){
                for (int i=0;i<list.length;i++){
                    result = deleteFile(new File(file,list[i]));
                    if (!result){//删除子目录是否成功
                        return false;
                    }
                }
            }
        }else {
            result = file.delete();
            if (!result){//删除文件是否成功
                return false;
            }
        }
        return true;
    }
    /**
     * 列出mark&1=1的专辑，并对每个专辑的音频列表填充
     * @param albums
     */
    public void listDownAudioAlbum(ArrayList<AudioAlbum> albums,SQLiteDatabase db) {
        // Each album row leads to a second query for its items, so the albums list comes back with
        // items filled in, in od order.
        StringBuilder sql = new StringBuilder();
        Cursor cur = null;
        sql.append("SELECT id,name,contentnum,type,summary,brief,mark,ctime,mtime,imgurl FROM ").append(TABLE_ALBUM);
        // Bitwise test on the lowest bit: mark 3 gives 3&1=1 and is selected, while mark 2 gives 0
        // and is not.
        sql.append(" WHERE mark&").append(1).append('=').append(1);
        Cursor audiosCur = null;
        try {
            cur = db.rawQuery(sql.toString(), null);
            while (cur.moveToNext()) {
                // The album's type column is passed to the constructor and also set again through
                // setResType.
                AudioAlbum album = new AudioAlbum(cur.getInt(3));
                album.setOrid(cur.getString(0));
                album.setName(cur.getString(1));
                album.setTotal(cur.getInt(2));
                album.setResType(cur.getInt(3));
                album.setSummary(cur.getString(4));
                album.setBrief(cur.getString(5));
                album.setMark(cur.getInt(6));
                album.setCtime(cur.getLong(7));
                album.setMtime(cur.getLong(8));
                album.setThumb(cur.getString(9));
                if (album != null) {
                    albums.add(album);
                    StringBuilder audioSql = new StringBuilder();
                    String tableAudio = TABLE_AUDIOS;
                    String tableShelfAudio = TABLE_SHELF_AUDIOS;
                    audioSql.append("SELECT ").append(tableShelfAudio).append(".albumid,");
                    audioSql.append(tableShelfAudio).append(".albumname,");
                    audioSql.append(tableShelfAudio).append(".audioid,");
                    audioSql.append(tableShelfAudio).append(".od,");
                    audioSql.append(tableShelfAudio).append(".mark,");
                    audioSql.append(tableShelfAudio).append(".rtime,");
                    audioSql.append(tableShelfAudio).append(".brief,");
                    audioSql.append(tableShelfAudio).append(".type,");
                    audioSql.append(tableAudio).append(".name,");
                    audioSql.append(tableAudio).append(".duration,");
                    audioSql.append(tableAudio).append(".bookid,");
                    audioSql.append(tableAudio).append(".downstate,");
                    audioSql.append(tableAudio).append(".ref,");
                    audioSql.append(tableAudio).append(".dtime");

                    // An implicit inner join, so a shelf entry whose audio row is missing is left
                    // out of the album's items.
                    audioSql.append(" FROM ").append(tableShelfAudio).append(',').append(tableAudio);
                    audioSql.append(" WHERE ").append(tableAudio).append(".id=").append(tableShelfAudio).append(".audioid");
                    audioSql.append(" AND ").append(tableShelfAudio).append(".albumid=?");
                    audioSql.append(" AND ").append(tableShelfAudio).append(".mark&1=1");
                    // Items are added in ascending od order, which the album migration then copies
                    // back into od.
                    audioSql.append(" ORDER BY ").append(tableShelfAudio).append(".od ASC");
                    audiosCur = db.rawQuery(audioSql.toString(), new String[]{String.valueOf(album.getOrid())});
                    while (audiosCur.moveToNext()) {
                        AudioBean audio = new AudioBean(audiosCur.getInt(7));
                        audio.setAlbumid(audiosCur.getString(0));
                        audio.setAlbumName(audiosCur.getString(1));
                        audio.setOrid(audiosCur.getString(2));
                        audio.setOd(audiosCur.getInt(3));
                        audio.setRtime(audiosCur.getLong(5));
                        audio.setBrief(audiosCur.getString(6));
                        audio.setResType(audiosCur.getInt(7));

                        audio.setName(audiosCur.getString(8));
                        audio.setDuration(audiosCur.getLong(9));
                        audio.setBookId(audiosCur.getString(10));
                        audio.setDownstate(audiosCur.getInt(11));
                        audio.setRef(audiosCur.getInt(12));
                        audio.setDtime(audiosCur.getLong(13));
                        album.addItem(audio);
                    }
                    // Each album's cursor is closed before the next album's query; the finally
                    // block closes one left open if an exception stops the loop.
                    if (audiosCur != null) {
                        audiosCur.close();
                        audiosCur = null;
                    }
                }
            }
        } catch (SQLException e) {
            // Only SQLException is caught; then every album collected so far is dropped, so the
            // caller gets all or nothing.
            e.printStackTrace();
            albums.clear();
        } finally {
            // Both cursors are closed on every path out of the method.
            if (cur != null) {
                cur.close();
            }
            if (audiosCur != null) {
                audiosCur.close();
            }
        }
    }

    /**
     * Collects shelf audios that belong to no album, joined with their audio rows and returned in
     * insertion order.
     */
    private void listDownAudios(ArrayList<AudioBean> audios,SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        String tableAudio = TABLE_AUDIOS;
        String tableShelfAudio = TABLE_SHELF_AUDIOS;
        sql.append("SELECT ").append(tableShelfAudio).append(".albumid,");
        sql.append(tableShelfAudio).append(".albumname,");
        sql.append(tableShelfAudio).append(".audioid,");
        sql.append(tableShelfAudio).append(".od,");
        sql.append(tableShelfAudio).append(".mark,");
        sql.append(tableShelfAudio).append(".rtime,");
        sql.append(tableShelfAudio).append(".brief,");
        sql.append(tableShelfAudio).append(".type,");
        sql.append(tableAudio).append(".name,");
        sql.append(tableAudio).append(".duration,");
        sql.append(tableAudio).append(".bookid,");
        sql.append(tableAudio).append(".downstate,");
        sql.append(tableAudio).append(".ref,");
        sql.append(tableAudio).append(".dtime");

        sql.append(" FROM ").append(tableShelfAudio).append(',').append(tableAudio);
        sql.append(" WHERE ").append(tableAudio).append(".id=").append(tableShelfAudio).append(".audioid");
        // An exact match, unlike the album query's bitwise test, so a mark of 2 appears in neither
        // list.
        sql.append(" AND ").append(tableShelfAudio).append(".mark=").append(0);
        sql.append(" ORDER BY ").append(tableShelfAudio).append(".id ASC");//排序需要

        Cursor cur = null;
        try {
            cur = db.rawQuery(sql.toString(), null);
            // od is not copied to the bean, so migrated loose audios have no order value.
            while (cur.moveToNext()) {
                AudioBean audio = new AudioBean(cur.getInt(7));
                audio.setAlbumid(cur.getString(0));
                audio.setAlbumName(cur.getString(1));
                audio.setOrid(cur.getString(2));
                audio.setRtime(cur.getLong(5));
                audio.setBrief(cur.getString(6));
                audio.setResType(cur.getInt(7));
                audio.setName(cur.getString(8));
                audio.setDuration(cur.getLong(9));
                audio.setBookId(cur.getString(10));
                audio.setDownstate(cur.getInt(11));
                audio.setRef(cur.getInt(12));
                audio.setDtime(cur.getLong(13));
                if (audios == null) {
                    audios = new ArrayList<>();
                }
                audios.add(audio);
            }
        } catch (Exception e) {
            // Unlike the other two readers, the list is not cleared on error, so rows read before
            // the failure are kept.
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
    /**
     * Reads each shelf book joined with its book row into shelf beans, then decodes the bookmark
     * and the setting string.
     */
    public void listDownBook(ArrayList<XingBookBean> books,SQLiteDatabase db){
        StringBuilder sql = new StringBuilder();
        String tablebooks = TABLE_BOOKS;
        String tableshelfbooks = TABLE_SHELFBOOKS;

        sql.append("SELECT ");
        sql.append(tableshelfbooks).append(".id,");
        sql.append(tablebooks).append(".name,");
        sql.append(tableshelfbooks).append(".bookmark,");
        sql.append(tableshelfbooks).append(".setting,");
        sql.append(tableshelfbooks).append(".rtime,");
        sql.append(tablebooks).append(".downstate,");
        sql.append(tablebooks).append(".type,");
        sql.append(tablebooks).append(".language,");
        sql.append(tablebooks).append(".brief,");
        sql.append(tablebooks).append(".summary,");
        sql.append(tablebooks).append(".dversion,");
        sql.append(tablebooks).append(".lversion,");
        sql.append(tablebooks).append(".dtime,");
        sql.append(tablebooks).append(".ref,");
        sql.append(tablebooks).append(".downurl,");
        sql.append(tablebooks).append(".imgurl");
        sql.append(" FROM ").append(tablebooks).append(',').append(tableshelfbooks).append(" WHERE ");
        sql.append(tablebooks).append(".id=").append(tableshelfbooks).append(".id");

        // od exists only in shelfbooks and dtime only in books, so the unqualified names are
        // unambiguous: shelf order first, then newest download within equal od.
        sql.append(" ORDER BY od ASC,dtime DESC");
        Cursor cur = null;
        try {
            cur = db.rawQuery(sql.toString(), null);
            while (cur.moveToNext()) {
                XingBookShelfBean story = new XingBookShelfBean(cur.getString(0), cur.getString(1));
                // Book type 8 gets a GameBookMark and every other type gets a PageBookMark, both
                // built from the raw bookmark text.
                if (cur.getInt(6) == 8) {
                    story.setBookMark(new GameBookMark(cur.getString(2)));
                } else {
                    story.setBookMark(new PageBookMark(cur.getString(2)));
                }
                // The limit of 6 keeps any extra semicolons inside the last field. A null setting
                // or one with fewer than six parts throws here, and the catch below then empties
                // the whole list.
                String[] setting = cur.getString(3).split(";", 6);
                story.setMaterialId(StringUtil.toInt(setting[0], 0));
                story.setReadMode(StringUtil.toInt(setting[1], 0));
                story.setVoiceOpen(StringUtil.toInt(setting[2], 0) == 1);
                story.setMusicOpen(StringUtil.toInt(setting[3], 0) == 1);
                // Index 4 of the setting string is skipped; index 5 controls looping.
                story.setLoopPlay(StringUtil.toInt(setting[5], 0) == 1);
                story.setRtime(cur.getLong(4));
                story.setDownstate(cur.getInt(5));
                story.setBookType(cur.getInt(6));
                story.setLanguage(cur.getString(7));
                story.setBrief(cur.getString(8));
                story.setSummary(cur.getString(9));
                story.setdVersion(cur.getInt(10));
                story.setlVersion(cur.getInt(11));
                story.setDtime(cur.getLong(12));
                story.setRef(cur.getInt(13));
                story.setDownUrl(cur.getString(14));
                story.setThumb(cur.getString(15));
                books.add(story);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards every book read so far, so a version-24 upgrade then restores
            // no books.
            books.clear();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
}
