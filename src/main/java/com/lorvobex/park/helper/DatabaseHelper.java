package com.lorvobex.park.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.BaseAdapter;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.bean.GameBookMark;
import com.lorvobex.bean.PageBookMark;
import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.ecloud.bean.ECloudBook;
import com.lorvobex.ecloud.bean.ECloudContent;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.common.Constant;
import com.lorvobex.reader.BookStateChangeListener;
import com.lorvobex.service.download.DownStateChangeListener;
import com.lorvobex.service.download.DownloadClient;
import com.lorvobex.service.download.DownloadResouceBean;
import com.lorvobex.service.download.TaskItem;
import com.lorvobex.xingbook.bean.XingBookShelfBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Serves two roles. As the reader's BookStateChangeListener it saves book settings back into
 * shelfbooks, and as the download client's DownStateChangeListener it reacts to task progress.
 */
public class DatabaseHelper implements BookStateChangeListener, DownStateChangeListener {

    /**
     * Takes the shared DownloadClient from Manager and registers this helper as its state
     * listener, so download progress from then on updates this helper's tables. The same client is
     * kept in a field so that later file and shelf deletions can also remove the matching download
     * tasks.
     */
    public DatabaseHelper(Context ctx) {
        this.parkDb = new ParkSQLiteOpenHelper(ctx);
        downloadClient = Manager.getInstance().getDownloadClient();
        downloadClient.setStateChangeListener(this);
    }

    /**
     * Sets the downstate of one books row. The id is bound as a parameter, while the integer state
     * is appended straight into the SQL text. Returns false and prints the trace when opening the
     * database or executing fails. An id with no matching row still returns true, because an
     * UPDATE that changes zero rows is not an error.
     */
    private boolean updateBookDownState(String id, int downstate) {
        SQLiteDatabase db = null;
        try {
            db = this.getDb(true, "updateBookDownState>>String,int");
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ").append("books");
            sql.append(" SET downstate=").append(downstate);
            sql.append(" WHERE id=?");
            db.execSQL(sql.toString(), new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            this.closeDb(db, "updateBookDownState>>String,int");
        }
    }

    /**
     * Finishes one book download. If <id>.orf is in the download directory, it is moved into the
     * book-shelf directory, so for id 42 the file DOWNLOAD_PATH + 42.orf becomes BOOK_SHELF_PATH +
     * 42.orf. The downloaded state is written after the file step in every case, whether or not
     * the file was there.
     */
    private void afterDownload_book(String id) {
        File orfFile = new File(new StringBuilder(Constant.DOWNLOAD_PATH).append(id)
                .append(".orf").toString());
        if (orfFile.exists()) {
            orfFile.renameTo(new File(new StringBuilder(Constant.BOOK_SHELF_PATH)
                    .append(id).append(".orf").toString()));
        }
        this.updateBookDownState(id, XbResource.DOWNSTATE_DOWNLOADED);
    }

    /**
     * Joins shelfbooks to books on id and maps each row to a XingBookShelfBean. Each selector
     * entry is appended as " AND " + key + value, so the value must carry its own operator and
     * quoting: key shelfbooks.id with value ='7' gives AND shelfbooks.id='7'. Returns null rather
     * than an empty list when no row matches. If mapping a row throws, the rows already read are
     * kept and returned.
     */
    private ArrayList<XingBookShelfBean> _listShelfBookInfo(SQLiteDatabase db, HashMap<String, String> selector) throws SQLException, NullPointerException {
        ArrayList<XingBookShelfBean> books = null;
        StringBuilder sql = new StringBuilder();
        final String tablebooks = "books";
        final String tableshelfbooks = "shelfbooks";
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
        sql.append(tablebooks).append(".imgurl");
        // The comma join combined with the id equality works as an inner join, so a shelf row
        // whose books row is missing is left out of the result.
        sql.append(" FROM ").append(tablebooks).append(',').append(tableshelfbooks).append(" WHERE ");
        sql.append(tablebooks).append(".id=").append(tableshelfbooks).append(".id");
        if (selector != null && selector.size() > 0) {
            for (String s : selector.keySet()) {
                sql.append(" AND ").append(s).append(selector.get(s));
            }
        }
        sql.append(" ORDER BY od ASC,dtime DESC");
        // rawQuery runs before the try block, so an SQLException from a malformed selector goes to
        // the caller instead of being swallowed here. getShelfBookDownState catches it and returns
        // -1.
        Cursor cur = db.rawQuery(sql.toString(), null);
        try {
            XingBookShelfBean book = null;
            while (cur.moveToNext()) {
                book = new XingBookShelfBean(cur.getString(0), cur.getString(1));
                book.setBookType(cur.getInt(6));
                // The type must be set before the bookmark is built, because getBookType picks the
                // bookmark class. A type value of 8 parses the stored text as a GameBookMark, and
                // any other value parses it as a PageBookMark.
                if (book.getBookType() == 8) {
                    book.setBookMark(new GameBookMark(cur.getString(2)));
                } else {
                    book.setBookMark(new PageBookMark(cur.getString(2)));
                }
                // The setting column holds six ';'-separated fields in the order updateBookSetting
                // writes them: material id, read mode, voice, music, auto flip, loop play. The
                // limit of 6 keeps any extra ';' inside the last field. For example, 3;1;1;0;0;1
                // gives material 3, read mode 1, voice on, music off, auto flip off and loop on. A
                // flag is on only when its parsed value equals 1, so a stored 2 counts as off.
                // Fewer than six fields throws an index exception, which ends the loop through the
                // catch.
                String[] setting = cur.getString(3).split(";", 6);
                book.setMaterialId(StringUtil.toInt(setting[0], 0));
                book.setReadMode(StringUtil.toInt(setting[1], 0));
                book.setVoiceOpen(StringUtil.toInt(setting[2], 0) == 1);
                book.setMusicOpen(StringUtil.toInt(setting[3], 0) == 1);
                book.setAutoFlip(StringUtil.toInt(setting[4], 0) == 1);
                book.setLoopPlay(StringUtil.toInt(setting[5], 0) == 1);
                book.setRtime(cur.getLong(4));
                book.setDownstate(cur.getInt(5));
                book.setLanguage(cur.getString(7));
                book.setBrief(cur.getString(8));
                book.setSummary(cur.getString(9));
                book.setdVersion(cur.getInt(10));
                book.setlVersion(cur.getInt(11));
                book.setDtime(cur.getLong(12));
                book.setRef(cur.getInt(13));
                book.setThumb(cur.getString(14));
                // The list is created on the first row, which is why a query with no matches
                // returns null.
                if (books == null) {
                    books = new ArrayList<XingBookShelfBean>();
                }
                books.add(book);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return books;
    }

    /**
     * Same as updateBookDownState but for the audios table. It returns true even when no row has
     * that id, and false only when an exception is caught.
     */
    private boolean updateAudioDownState(String id, int downstate) {
        SQLiteDatabase db = null;
        try {
            db = this.getDb(true, "updateAudioDownState>>String,int");
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ").append("audios");
            sql.append(" SET downstate=").append(downstate);
            sql.append(" WHERE id=?");
            db.execSQL(sql.toString(), new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            this.closeDb(db, "updateAudioDownState>>String,int");
        }
    }

    /**
     * Builds an INSERT with literal values into the given builder, which is cleared first, or into
     * a new one, and returns that builder. Column names come from keySet() and values from
     * values() of the same HashMap, and these iterate in matching order. Names and values
     * therefore line up, although the column order itself is not predictable. The map needs at
     * least one entry, because the last character of each list is dropped on the assumption that
     * it is a comma. For example, {id=a'b, type=3} can produce INSERT INTO t (id,type) VALUES
     * ('a''b',3).
     */
    public static StringBuilder getInsertSql(String table, HashMap<String, Object> data, StringBuilder sql) {
        if (sql == null) {
            sql = new StringBuilder();
        } else {
            sql.delete(0, sql.length());
        }
        sql.append("INSERT INTO ").append(table).append(" (");
        for (String s : data.keySet()) {
            sql.append(s).append(',');
        }
        // Removes the comma left after the last column name.
        int len = sql.length();
        sql.delete(len - 1, len);
        sql.append(") VALUES (");
        for (Object o : data.values()) {
            // Strings are quoted and have their quotes doubled. A null value is not an instance of
            // String, so StringBuilder writes the bare word null, which SQL reads as NULL. Numbers
            // and other objects are written through their string form.
            if (o instanceof String) {
                sql.append('\'').append(DatabaseHelper.formatSQLParam((String) o)).append("',");
            } else {
                sql.append(o).append(',');
            }
        }
        len = sql.length();
        sql.delete(len - 1, len);
        sql.append(')');
        return sql;
    }

    /**
     * Doubles each single quote so the text can sit inside a '...' SQL literal; O'Neil becomes
     * O''Neil. A null parameter becomes the empty string, so it is stored as '' and not as NULL.
     */
    public static String formatSQLParam(String param) {
        if (param == null) {
            return "";
        } else {
            return param.replaceAll("'", "''");
        }
    }

    @Override
    public void onStateChanged(String taskId, int taskType, int state) {
        if (taskType == TaskItem.TASK_TYPE_XINGBOOK || taskType == TaskItem.TASK_TYPE_COURSEBOOK) {
            switch (state) {
                case TaskItem.TASK_STATE_RUNNING:
                    this.updateBookDownState(taskId, XbResource.DOWNSTATE_DOWNLOADING);
                    break;
                case TaskItem.TASK_STATE_PAUSED:
                    this.updateBookDownState(taskId, XbResource.DOWNSTATE_DOWNLOAD_PAUSE);
                    break;
                case TaskItem.TASK_STATE_DONE:
                    // For a finished book, afterDownload_book handles both the move from the
                    // download directory and the downloaded state.
                    this.afterDownload_book(taskId);
                    break;
                case TaskItem.TASK_STATE_ERROR:
                    this.updateBookDownState(taskId, XbResource.DOWNSTATE_DOWNLOAD_FAILED);
                    break;
                default:
                    break;
            }
        } else if (taskType == TaskItem.TASK_TYPE_TINGSTORY || taskType == TaskItem.TASK_TYPE_TINGMUSIC) {
            switch (state) {
                case TaskItem.TASK_STATE_RUNNING:
                    updateAudioDownState(taskId, XbResource.DOWNSTATE_DOWNLOADING);
                    break;
                case TaskItem.TASK_STATE_PAUSED:
                    updateAudioDownState(taskId, XbResource.DOWNSTATE_DOWNLOAD_PAUSE);
                    break;
                case TaskItem.TASK_STATE_DONE:
                    // A finished audio is marked downloaded only when <id>.mp4 is found in the
                    // download directory and moved. If the file is absent, the row keeps its
                    // previous downstate.
                    File audioFile = new File(new StringBuilder(Constant.DOWNLOAD_PATH)
                            .append(taskId).append(".mp4").toString());
                    if (audioFile.exists()) {
                        audioFile.renameTo(new File(new StringBuilder(Constant.AUDIOFILE.FILE_AUDIO_DIR)
                                .append(taskId).append(".mp4").toString()));
                        updateAudioDownState(taskId, XbResource.DOWNSTATE_DOWNLOADED);
                    }
                    break;
                case TaskItem.TASK_STATE_ERROR:
                    updateAudioDownState(taskId, XbResource.DOWNSTATE_DOWNLOAD_FAILED);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public boolean updateBookSetting(XingBookShelfBean story) {
        boolean result = false;
        SQLiteDatabase db = null;
        if (story != null) {
            try {
                db = this.getDb(true, "updateBookSetting>>XingBookShelfBean");
                StringBuilder setting = new StringBuilder();
                // Packs the flags as 1 or 0 in the order the readers split them. Material 5, read
                // mode 2, voice on and the rest off give 5;2;1;0;0;0.
                setting.append(story.getMaterialId()).append(";")
                        .append(story.getReadMode()).append(";")
                        .append(story.isVoiceOpen() ? 1 : 0).append(";")
                        .append(story.isMusicOpen() ? 1 : 0).append(";")
                        .append(story.isAutoFlip() ? 1 : 0).append(";")
                        .append(story.isLoopPlay() ? 1 : 0);
                StringBuilder sql = new StringBuilder();
                sql.append("UPDATE ").append("shelfbooks");
                sql.append(" SET setting=?");
                sql.append(",bookMark=?");
                sql.append(",rtime=").append(story.getRtime());
                sql.append(" WHERE id=?");
                db.execSQL(sql.toString(), new Object[]{setting.toString(),
                        story.getBookMark() == null ? "" : story.getBookMark().toString(),
                        story.getOrid()});
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                this.closeDb(db, "updateBookSetting>>XingBookShelfBean");
            }
        }
        return result;
    }

    @Override
    public void setLastRead(XingBookShelfBean entry) {
    }

    /**
     * Removes what a book leaves on disk: the shelf .orf, the thumbnail stored under THUMB_PATH
     * with the bare id as its name, and the partial <id>.orf.tmp in the download directory. It
     * then asks the download client to delete the task with the same id. Files that are absent are
     * skipped. The database is not touched here; filterBooks deletes the row before calling this.
     */
    private void deleteBookFileAndOther(String id) {
        File orfFile = new File(new StringBuilder(Constant.BOOK_SHELF_PATH).append(id).append(".orf").toString());
        if (orfFile.exists()) {
            orfFile.delete();
        }
        File thumbFile = new File(Constant.THUMB_PATH + id);
        if (thumbFile.exists()) {
            thumbFile.delete();
        }
        File tempFile = new File(new StringBuilder(Constant.DOWNLOAD_PATH).append(id).append(".orf").append(".tmp").toString());
        if (tempFile.exists()) {
            tempFile.delete();
        }
        if (downloadClient != null) {
            downloadClient.delete(id);
        }
    }

    /**
     * Audio counterpart of deleteBookFileAndOther. It deletes <id>.mp4 from the audio directory
     * and <id>.mp4.tmp from the download directory, then removes the download task. filterAudios
     * calls it after deleting the audios row.
     */
    private void deleteAudioFileAndOther(String id) {
        File audioFile = new File(new StringBuilder(Constant.AUDIOFILE.FILE_AUDIO_DIR).append(id).append(".mp4").toString());
        if (audioFile.exists()) {
            audioFile.delete();
        }
        File tempFile = new File(new StringBuilder(Constant.DOWNLOAD_PATH).append(id).append(".mp4").append(".tmp").toString());
        if (tempFile.exists()) {
            tempFile.delete();
        }
        if (downloadClient != null) {
            downloadClient.delete(id);
        }
    }

    /**
     * Checks only the file system for BOOK_SHELF_PATH + id + .orf. It does not look at the
     * database, so a book can count as present even with no row.
     */
    public static boolean isBookFileExist(String id) {
        File file = new File(Constant.BOOK_SHELF_PATH + id + ".orf");
        return file.exists();
    }

    /**
     * Returns books.downstate for the shelf entry with this id. It returns -1 when the id is null
     * or empty, when no joined row exists, or when the query fails. The id is passed through
     * formatSQLParam because _listShelfBookInfo appends selector values as raw SQL text.
     */
    public int getShelfBookDownState(String id) {
        ArrayList<XingBookShelfBean> list = null;
        if (id != null && !"".equals(id)) {
            SQLiteDatabase db = null;
            try {
                db = this.getDb(false, "getShelfBookDownState>>String");
                HashMap<String, String> selector = new HashMap<String, String>();
                selector.put("shelfbooks" + ".id", "='" + DatabaseHelper.formatSQLParam(id) + "'");
                list = this._listShelfBookInfo(db, selector);
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            } finally {
                this.closeDb(db, "getShelfBookDownState>>String");
            }
        }
        int downstate = -1;
        if (list != null && list.size() > 0) {
            downstate = list.get(0).getDownstate();
        }
        return downstate;
    }

    /**
     * In one transaction, removes the given ids from shelfbooks and lowers ref by one on the
     * matching books rows, so either both changes land or neither does. Book files stay on disk
     * until filterBooks finds ref at zero or below. A null or empty list returns false without
     * opening the database.
     */
    public boolean deleteShelfBooks(ArrayList<String> dels) {
        boolean result = false;
        SQLiteDatabase db = null;
        if (dels != null && dels.size() > 0) {
            try {
                db = this.getDb(true, "deleteShelfBooks>>ArrayList");
                db.beginTransaction();
                StringBuilder sql = new StringBuilder();
                Object[] ids = dels.toArray();
                sql.append("DELETE FROM ").append("shelfbooks");
                sql.append(" WHERE id IN (");
                // Adds one placeholder per id, then trims the trailing comma. Three ids produce IN
                // (?,?,?), bound to the id array.
                for (int i = 0; i < ids.length; i++) {
                    sql.append("?,");
                }
                sql.delete(sql.length() - 1, sql.length());
                sql.append(')');
                db.execSQL(sql.toString(), ids);
                // The same bound array drives the ref update. An id repeated in dels still lowers
                // a book's ref only once, because IN matches each row a single time.
                sql.delete(0, sql.length());
                sql.append("UPDATE ").append("books");
                sql.append(" SET ref=ref-1");
                sql.append(" WHERE id IN (");
                for (int i = 0; i < ids.length; i++) {
                    sql.append("?,");
                }
                sql.delete(sql.length() - 1, sql.length());
                sql.append(')');
                db.execSQL(sql.toString(), ids);
                result = true;
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached. After an
                // exception it rolls back both statements before the database is closed.
                if (db != null) {
                    db.endTransaction();
                }
                this.closeDb(db, "deleteShelfBooks>>ArrayList");
            }
        }
        return result;
    }

    /**
     * Adds a shelf entry and creates or updates its shared books row, all in one transaction. The
     * stored books.downstate picks the branch. -1 means no row, and a new books row is inserted. A
     * downloaded book only gets ref+1 and the new lversion. Any other state also gets ref+1, and
     * its dversion is set to the new lversion as well.
     */
    public boolean insertShelfBook(XingBookShelfBean story, boolean notifyChange) {
        boolean result = false;
        if (story != null) {
            SQLiteDatabase db = null;
            try {
                db = this.getDb(true, "insertShelfBook>>XingBookShelfBean,boolean");
                db.beginTransaction();
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT downstate from ").append("books");
                sql.append(" WHERE id=?");
                Cursor cur = db.rawQuery(sql.toString(), new String[]{story.getOrid()});
                // -1 stands for "no books row", since the cursor then has no row to read.
                int downstate = -1;
                if (cur.moveToNext()) {
                    downstate = cur.getInt(0);
                }
                cur.close();
                if (downstate == -1) {
                    sql.delete(0, sql.length());
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("id", story.getOrid());
                    data.put("name", story.getName());
                    data.put("type", story.getBookType());
                    data.put("language", story.getLanguage());
                    data.put("brief", story.getBrief());
                    data.put("summary", story.getSummary());
                    data.put("dversion", story.getdVersion());
                    data.put("lversion", story.getdVersion());
                    // dtime records the insertion time in milliseconds since the epoch. The shelf
                    // queries sort on dtime DESC, so the newest books come first within equal od.
                    data.put("dtime", System.currentTimeMillis());
                    data.put("downurl", story.getDownUrl());
                    data.put("imgurl", story.getThumb());
                    DatabaseHelper.getInsertSql("books", data, sql);
                    // The insert uses literal values from getInsertSql, not bound parameters. Text
                    // values rely on formatSQLParam's quote doubling.
                    db.execSQL(sql.toString());
                } else if (downstate == XbResource.DOWNSTATE_DOWNLOADED) {
                    sql.delete(0, sql.length());
                    sql.append("UPDATE ").append("books");
                    sql.append(" SET ref=ref+1,lversion=").append(story.getlVersion());
                    sql.append(" WHERE id=?");
                    db.execSQL(sql.toString(), new Object[]{story.getOrid()});
                } else {
                    sql.delete(0, sql.length());
                    sql.append("UPDATE ").append("books");
                    sql.append(" SET ref=ref+1,lversion=").append(story.getlVersion()).append(",dversion=").append(story.getlVersion());
                    sql.append(" WHERE id=?");
                    db.execSQL(sql.toString(), new Object[]{story.getOrid()});
                }
                // The shelfbooks row is inserted with only its id. Its other columns, such as
                // setting and bookmark, get whatever the table definition supplies.
                sql.delete(0, sql.length());
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("id", story.getOrid());
                DatabaseHelper.getInsertSql("shelfbooks", data, sql);
                db.execSQL(sql.toString());
                db.setTransactionSuccessful();
                // Returning from inside the try still runs the finally block, which commits
                // through endTransaction and closes the database. result stays false only for a
                // null story or a caught exception.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
                this.closeDb(db, "insertShelfBook>>XingBookShelfBean,boolean");
            }
        }
        return result;
    }

    /**
     * Lists every shelf book joined with its books row, ordered by od ascending, then dtime
     * descending. It also reads books.downurl, which moves imgurl to column 15. Returns null both
     * when the shelf is empty and when any step fails; rows read before a failure are discarded,
     * unlike in _listShelfBookInfo.
     */
    public ArrayList<XingBookShelfBean> listShelfXingbookInfos() {
        ArrayList<XingBookShelfBean> storys = null;
        StringBuilder sql = new StringBuilder();
        final String tablebooks = "books";
        final String tableshelfbooks = "shelfbooks";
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
        sql.append(" ORDER BY od ASC,dtime DESC");
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = this.getDb(false, "listShelfXingbookInfos");
            cur = db.rawQuery(sql.toString(), null);
            XingBookShelfBean story = null;
            while (cur.moveToNext()) {
                story = new XingBookShelfBean(cur.getString(0), cur.getString(1));
                story.setBookType(cur.getInt(6));
                if (story.getBookType() == 8) {
                    story.setBookMark(new GameBookMark(cur.getString(2)));
                } else {
                    story.setBookMark(new PageBookMark(cur.getString(2)));
                }
                // Uses the same six-field setting format that updateBookSetting writes. A short or
                // null setting string throws, and the catch then turns the whole result into null.
                String[] setting = cur.getString(3).split(";", 6);
                story.setMaterialId(StringUtil.toInt(setting[0], 0));
                story.setReadMode(StringUtil.toInt(setting[1], 0));
                story.setVoiceOpen(StringUtil.toInt(setting[2], 0) == 1);
                story.setMusicOpen(StringUtil.toInt(setting[3], 0) == 1);
                story.setLoopPlay(StringUtil.toInt(setting[5], 0) == 1);
                story.setRtime(cur.getLong(4));
                story.setDownstate(cur.getInt(5));
                story.setLanguage(cur.getString(7));
                story.setBrief(cur.getString(8));
                story.setSummary(cur.getString(9));
                story.setdVersion(cur.getInt(10));
                story.setlVersion(cur.getInt(11));
                story.setDtime(cur.getLong(12));
                story.setRef(cur.getInt(13));
                story.setDownUrl(cur.getString(14));
                story.setThumb(cur.getString(15));
                story.setAutoFlip(StringUtil.toInt(setting[4], 0) == 1);
                if (storys == null) {
                    storys = new ArrayList<XingBookShelfBean>();
                }
                storys.add(story);
            }
        } catch (Exception e) {
            e.printStackTrace();
            storys = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
            this.closeDb(db, "listShelfXingbookInfos");
        }
        return storys;
    }

    /**
     * Looks up one shelf book by id, binding the id as a parameter, with the same columns and
     * mapping as listShelfXingbookInfos. The loop stops after the first row. null means there is
     * no matching shelf and books pair, or the query failed.
     */
    public XingBookShelfBean findShelfBookInfoFromDb(String id) {
        StringBuilder sql = new StringBuilder();
        final String tablebooks = "books";
        final String tableshelfbooks = "shelfbooks";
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
        sql.append(" FROM ").append(tablebooks).append(',').append(tableshelfbooks);
        sql.append(" WHERE ").append(tablebooks).append(".id=").append(tableshelfbooks).append(".id");
        sql.append(" AND ").append(tableshelfbooks).append(".id=?");
        XingBookShelfBean story = null;
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = this.getDb(false, "findShelfBookInfoFromDb>>String");
            cur = db.rawQuery(sql.toString(), new String[]{id});
            while (cur.moveToNext()) {
                story = new XingBookShelfBean(cur.getString(0), cur.getString(1));
                story.setBookType(cur.getInt(6));
                if (story.getBookType() == 8) {
                    story.setBookMark(new GameBookMark(cur.getString(2)));
                } else {
                    story.setBookMark(new PageBookMark(cur.getString(2)));
                }
                String[] setting = cur.getString(3).split(";", 6);
                story.setMaterialId(StringUtil.toInt(setting[0], 0));
                story.setReadMode(StringUtil.toInt(setting[1], 0));
                story.setVoiceOpen(StringUtil.toInt(setting[2], 0) == 1);
                story.setMusicOpen(StringUtil.toInt(setting[3], 0) == 1);
                story.setLoopPlay(StringUtil.toInt(setting[5], 0) == 1);
                story.setRtime(cur.getLong(4));
                story.setDownstate(cur.getInt(5));
                story.setLanguage(cur.getString(7));
                story.setBrief(cur.getString(8));
                story.setSummary(cur.getString(9));
                story.setdVersion(cur.getInt(10));
                story.setlVersion(cur.getInt(11));
                story.setDtime(cur.getLong(12));
                story.setRef(cur.getInt(13));
                story.setDownUrl(cur.getString(14));
                story.setThumb(cur.getString(15));
                story.setAutoFlip(StringUtil.toInt(setting[4], 0) == 1);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            story = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
            this.closeDb(db, "findShelfBookInfoFromDb>>String");
        }
        return story;
    }

    /**
     * Removes books rows whose ref is zero or less, deleting each row and then its files and
     * download task. The return value is the number removed. If an exception occurs, it becomes
     * the negated count done so far, or Integer.MIN_VALUE when none were done. For example, a
     * failure after two deletions returns -2, while nothing to remove returns 0. No transaction is
     * used, so rows deleted before a failure stay deleted.
     */
    public int filterBooks() {
        int result = 0;
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = this.getDb(true, "filterBooks");
            ArrayList<String> bookIds = null;
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT id FROM ").append("books");
            sql.append(" WHERE ref<=0");
            cur = db.rawQuery(sql.toString(), null);
            while (cur.moveToNext()) {
                if (bookIds == null) {
                    bookIds = new ArrayList<String>();
                }
                bookIds.add(cur.getString(0));
            }
            // The ids are gathered from the cursor first. Each row is deleted afterwards in its
            // own statement, and its files are removed right after it.
            if (bookIds != null && bookIds.size() > 0) {
                for (String id : bookIds) {
                    sql.delete(0, sql.length()).append("DELETE FROM ").append("books")
                            .append(" WHERE id=?");
                    db.execSQL(sql.toString(), new Object[]{id});
                    deleteBookFileAndOther(id);
                    result++;
                }
            }
        } catch (Exception e) {
            // Negating the count marks the result as a failure. Because -0 would look like
            // success, zero is replaced by Integer.MIN_VALUE.
            result = 0 - result;
            if (result == 0) {
                result = Integer.MIN_VALUE;
            }
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            this.closeDb(db, "filterBooks");
        }
        return result;
    }

    /**
     * Returns true only when a shelfbooks row with this id has a matching books row. A null id or
     * a failed query gives false. COUNT(*) always yields exactly one row, so the loop reads it
     * once.
     */
    public boolean isShelfBookInfoExistInDB(String id) {
        boolean result = false;
        if (id != null) {
            SQLiteDatabase db = null;
            Cursor cur = null;
            try {
                db = this.getDb(false, "isShelfBookInfoExistInDB>>String");
                StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ");
                sql.append("shelfbooks").append(',').append("books");
                sql.append(" WHERE ").append("shelfbooks").append(".id=");
                sql.append("books").append(".id");
                sql.append(" AND ").append("shelfbooks").append(".id=?");
                cur = db.rawQuery(sql.toString(), new String[]{id});
                while (cur.moveToNext()) {
                    result = cur.getInt(0) > 0;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (cur != null) {
                    cur.close();
                }
                this.closeDb(db, "isShelfBookInfoExistInDB>>String");
            }
        }
        return result;
    }

    public void recoveryBooks(boolean isTest, ArrayList<String> purchaseds, RecoveryBooksProgressListener recoveryBooksProgressListener) {
    }

    /**
     * Finishes book downloads left in the download directory. Each file ending in .orf is treated
     * as complete, moved to the shelf directory and marked downloaded through afterDownload_book.
     * The id is the name before the last dot, so 12.orf gives 12. Partial files such as 12.orf.tmp
     * end in .tmp and are skipped.
     */
    public void pickupDownload() {
        File downLoadDir = new File(Constant.DOWNLOAD_PATH);
        if (downLoadDir.exists() && downLoadDir.isDirectory()) {
            String orfName;
            String id;
            File[] orfFiles = downLoadDir.listFiles();
            for (File file : orfFiles) {
                orfName = file.getName();
                if (orfName.endsWith(".orf")) {
                    id = orfName.substring(0, orfName.lastIndexOf('.'));
                    this.afterDownload_book(id);
                }
            }
        }
    }

    /**
     * Sends a download item to the shelf deletion for its task type. Book tasks go to
     * deleteShelfBooks, and music and story tasks go to deleteShelfAudios. Course-book and any
     * other types change nothing here. A one-element list is built because both deletions take
     * lists of ids.
     */
    public void deleteDownloadResouceBean(DownloadResouceBean bean) {
        if (bean.getTaskType() == TaskItem.TASK_TYPE_XINGBOOK) {
            ArrayList<String> dels = new ArrayList<String>();
            dels.add(bean.getId());
            deleteShelfBooks(dels);
        } else if (bean.getTaskType() == TaskItem.TASK_TYPE_TINGMUSIC) {
            ArrayList<String> dels = new ArrayList<String>();
            dels.add(bean.getId());
            deleteShelfAudios(dels);
        } else if (bean.getTaskType() == TaskItem.TASK_TYPE_TINGSTORY) {
            ArrayList<String> dels = new ArrayList<String>();
            dels.add(bean.getId());
            deleteShelfAudios(dels);
        } else if (bean.getTaskType() == TaskItem.TASK_TYPE_COURSEBOOK) {
        }
    }

    /**
     * Resolves a task id by trying shelf books first and shelved audios second. The first match
     * supplies its getDownloadResouceBean, and null means neither table has the id.
     */
    public DownloadResouceBean findDownloadResouceBean(String taskId) {
        XbResource info = null;
        info = this.findShelfBookInfoFromDb(taskId);
        if (info == null) {
            info = this.findLocalAudioFromDb(taskId);
        }
        return info == null ? null : info.getDownloadResouceBean();
    }

    /**
     * Reads audios.downstate for an audio that has a shelf_audios row of the given type, whether a
     * single entry or an album item. It returns -1 when nothing is found or the query fails, and
     * isLocalAudioIsExistInDb relies on that -1. The type is appended as an integer literal, while
     * the id is bound.
     */
    public int getLocalAudiodownState(String audioId, int type) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        int result = -1;
        try {
            db = this.getDb(false, "getLocalAudiodownState>>String,int");
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT a.downstate FROM ").append("audios").append(" a,");
            sql.append("shelf_audios").append(" s WHERE a.id=s.audioid AND s.audioid=?");
            sql.append(" AND s.type=").append(type);
            cur = db.rawQuery(sql.toString(), new String[]{audioId});
            while (cur.moveToNext()) {
                result = cur.getInt(0);
                break;
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        } finally {
            if (cur != null) {
                cur.close();
            }
            this.closeDb(db, "getLocalAudiodownState>>String,int");
        }
        return result;
    }

    /**
     * In one transaction, and for each id, deletes that audio's single-entry shelf rows (mark=0)
     * and lowers audios.ref by one. The statements use quoted literals built with formatSQLParam.
     * Album items (mark=1) are left untouched. The audio files stay on disk until filterAudios
     * removes audios whose ref is zero or below.
     */
    public boolean deleteShelfAudios(ArrayList<String> delIds) {
        boolean result = false;
        if (delIds != null && delIds.size() > 0) {
            SQLiteDatabase db = null;
            try {
                StringBuilder sql = new StringBuilder();
                db = this.getDb(true, "deleteShelfAudios>>ArrayList");
                db.beginTransaction();
                for (String id : delIds) {
                    sql.delete(0, sql.length());
                    sql.append("DELETE FROM ").append("shelf_audios");
                    sql.append(" WHERE audioid='").append(DatabaseHelper.formatSQLParam(id)).append("'");
                    sql.append(" AND mark=0");
                    db.execSQL(sql.toString());
                    sql.delete(0, sql.length());
                    sql.append("UPDATE ").append("audios");
                    sql.append(" SET ref=ref-1 WHERE id='").append(DatabaseHelper.formatSQLParam(id)).append('\'');
                    db.execSQL(sql.toString());
                }
                result = true;
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
                this.closeDb(db, "deleteShelfAudios>>ArrayList");
            }
        }
        // Download tasks are deleted outside the transaction, and only after it committed, so a
        // rolled-back deletion keeps its tasks. With a null or empty list, result is false and
        // this loop is skipped.
        if (result) {
            for (String id : delIds) {
                downloadClient.delete(id);
            }
        }
        return result;
    }

    /**
     * Removes whole albums. For each album id it collects the audios shelved under it with mark=1,
     * deletes the album row when bit 1 of its mark is set, deletes those shelf rows, and lowers
     * ref once for each collected audio. All albums share one transaction, and the download tasks
     * of every collected audio are deleted only after a commit.
     */
    public boolean deleteAudioAlbum(ArrayList<String> delIds) {
        boolean result = false;
        SQLiteDatabase db = null;
        ArrayList<String> allAudioIds = new ArrayList<String>();
        if (delIds != null && delIds.size() > 0) {
            try {
                db = this.getDb(true, "deleteAudioAlbum>>ArrayList");
                db.beginTransaction();
                ArrayList<String> audioIds = new ArrayList<String>();
                StringBuilder sql = new StringBuilder();
                for (String albumId : delIds) {
                    // audioIds is reused for each album, while allAudioIds keeps every collected
                    // id for the cleanup after the commit.
                    audioIds.clear();
                    sql.delete(0, sql.length());
                    sql.append("SELECT audioid FROM ").append("shelf_audios");
                    sql.append(" WHERE mark=1");
                    sql.append(" AND albumid=?");
                    // The audio ids must be read before the shelf rows below are deleted;
                    // otherwise the ref update would have nothing left to find.
                    Cursor cur = db.rawQuery(sql.toString(), new String[]{albumId});
                    while (cur.moveToNext()) {
                        audioIds.add(cur.getString(0));
                    }
                    cur.close();
                    sql.delete(0, sql.length());
                    sql.append("DELETE FROM ").append("album");
                    sql.append(" WHERE id=?");
                    // mark&1=1 tests the lowest bit, so a stored mark of 1 or 3 matches and 2 does
                    // not.
                    sql.append(" AND mark&").append(1).append('=').append(1);
                    db.execSQL(sql.toString(), new Object[]{albumId});
                    sql.delete(0, sql.length());
                    sql.append("DELETE FROM ").append("shelf_audios");
                    sql.append(" WHERE mark=1");
                    sql.append(" AND albumid=?");
                    db.execSQL(sql.toString(), new Object[]{albumId});
                    // an empty IN list is not valid SQL
                    if (!audioIds.isEmpty()) {
                        sql.delete(0, sql.length());
                        sql.append("UPDATE ").append("audios");
                        sql.append(" SET ref=ref-1 WHERE id IN (");
                        for (int i = 0; i < audioIds.size(); i++) {
                            sql.append("?,");
                        }
                        sql.delete(sql.length() - 1, sql.length()).append(')');
                        db.execSQL(sql.toString(), audioIds.toArray());
                    }
                    allAudioIds.addAll(audioIds);
                }
                result = true;
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
                this.closeDb(db, "deleteAudioAlbum>>ArrayList");
            }
        }
        if (result) {
            for (String id : allAudioIds) {
                downloadClient.delete(id);
            }
        }
        return result;
    }

    /**
     * Shelves one audio as a single entry (mark 0), and either references or creates its shared
     * audios row, in one transaction. An existing audios row gets ref+1. A new one is inserted
     * with the current time as dtime. Returns false, with everything rolled back, if any step
     * throws, including a null bean.
     */
    public boolean insertShelfAudio(AudioBean bean) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = this.getDb(true, "insertShelfAudio>>AudioBean");
            db.beginTransaction();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ").append("audios").append(" WHERE id=?");
            cur = db.rawQuery(sql.toString(), new String[]{bean.getOrid()});
            boolean isExist = false;
            // Only existence matters, so the loop stops at the first row.
            while (cur.moveToNext()) {
                isExist = true;
                break;
            }
            sql.delete(0, sql.length());
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("albumid", bean.getAlbumid());
            data.put("albumname", bean.getAlbumName());
            data.put("audioid", bean.getOrid());
            data.put("mark", 0);
            data.put("brief", bean.getBrief());
            data.put("type", bean.getResType());
            DatabaseHelper.getInsertSql("shelf_audios", data, sql);
            db.execSQL(sql.toString());
            sql.delete(0, sql.length());
            if (isExist) {
                sql.append("UPDATE ").append("audios");
                sql.append(" SET ref=ref+1 WHERE id=?");
                db.execSQL(sql.toString(), new Object[]{bean.getOrid()});
            } else {
                sql.delete(0, sql.length());
                data.clear();
                data.put("id", bean.getOrid());
                data.put("name", bean.getName());
                data.put("duration", bean.getDuration());
                data.put("bookid", bean.getBookId());
                data.put("dtime", System.currentTimeMillis());
                DatabaseHelper.getInsertSql("audios", data, sql);
                db.execSQL(sql.toString());
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.endTransaction();
            }
            this.closeDb(db, "insertShelfAudio>>AudioBean");
        }
    }

    /**
     * Stores an album with mark 1 and the same current time in ctime and mtime. Each of its items
     * is then shelved the way insertShelfAudio does it, but with mark 1 and the item's od.
     * Everything runs in one transaction, so a failure on any item leaves neither the album nor
     * any of its items. Items are cast to AudioBean, so an element of another type throws
     * ClassCastException and rolls back.
     */
    public boolean insertAudioAlbum(AudioAlbum album) {
        SQLiteDatabase db = null;
        try {
            db = this.getDb(true, "insertAudioAlbum>>AudioAlbum");
            db.beginTransaction();
            StringBuilder sql = new StringBuilder();
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("id", album.getOrid());
            data.put("name", album.getName());
            data.put("contentnum", album.getTotal());
            data.put("type", album.getResType());
            data.put("summary", album.getSummary());
            data.put("brief", album.getBrief());
            data.put("mark", 1);
            long time = System.currentTimeMillis();
            data.put("ctime", time);
            data.put("mtime", time);
            data.put("imgurl", album.getThumb());
            DatabaseHelper.getInsertSql("album", data, sql);
            db.execSQL(sql.toString());
            Cursor cur = null;
            for (Object res : album.getItems()) {
                AudioBean audio = (AudioBean) res;
                sql.delete(0, sql.length());
                sql.append("SELECT * FROM ").append("audios").append(" WHERE id=?");
                // Each item's existence check uses a fresh cursor, which is closed before the
                // inserts so that no cursor stays open across iterations.
                cur = db.rawQuery(sql.toString(), new String[]{audio.getOrid()});
                boolean isExist = false;
                while (cur.moveToNext()) {
                    isExist = true;
                    break;
                }
                if (cur != null) {
                    cur.close();
                }
                sql.delete(0, sql.length());
                data.clear();
                data.put("albumid", audio.getAlbumid());
                data.put("albumname", audio.getAlbumName());
                data.put("audioid", audio.getOrid());
                data.put("od", audio.getOd());
                data.put("mark", 1);
                data.put("brief", audio.getBrief());
                data.put("type", audio.getResType());
                DatabaseHelper.getInsertSql("shelf_audios", data, sql);
                db.execSQL(sql.toString());
                sql.delete(0, sql.length());
                if (isExist) {
                    sql.append("UPDATE ").append("audios");
                    sql.append(" SET ref=ref+1 WHERE id=?");
                    db.execSQL(sql.toString(), new Object[]{audio.getOrid()});
                } else {
                    sql.delete(0, sql.length());
                    data.clear();
                    data.put("id", audio.getOrid());
                    data.put("name", audio.getName());
                    data.put("duration", audio.getDuration());
                    data.put("bookid", audio.getBookId());
                    data.put("dtime", System.currentTimeMillis());
                    DatabaseHelper.getInsertSql("audios", data, sql);
                    db.execSQL(sql.toString());
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            this.closeDb(db, "insertAudioAlbum>>AudioAlbum");
        }
    }

    /**
     * Reads albums of one type whose mark contains every bit of the given mask (mark&m=m), newest
     * ctime first, using the caller's open database. With a mask of 1, stored marks 1 and 3 both
     * match. Returns null when nothing matches or an SQLException occurs. Other exceptions are not
     * caught here and reach the caller.
     */
    private ArrayList<AudioAlbum> listAudioAlbums(int type, int mark, SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        ArrayList<AudioAlbum> albums = null;
        sql.append("SELECT id,name,contentnum,type,summary,brief,mark,ctime,mtime,imgurl FROM ");
        sql.append("album");
        sql.append(" WHERE type=").append(type);
        sql.append(" AND mark&").append(mark).append("=").append(mark);
        sql.append(" ORDER BY ctime DESC");
        Cursor cur = null;
        try {
            cur = db.rawQuery(sql.toString(), null);
            AudioAlbum album = null;
            while (cur.moveToNext()) {
                // The type column (index 3) goes both into the AudioAlbum constructor and into
                // setResType.
                album = new AudioAlbum(cur.getInt(3));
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
                if (albums == null) {
                    albums = new ArrayList<AudioAlbum>();
                }
                albums.add(album);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            albums = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return albums;
    }

    /**
     * Fills data with up to two blocks for the base type: single shelf audios first, then albums
     * of the matching series type that have mark bit 1. Each block is added only when it is
     * non-empty. The map is cleared first, and LinkedHashMap keeps the singles block ahead of the
     * albums block. A base type other than the two handled leaves the map empty. After a failure,
     * the map keeps whatever blocks were added before the error.
     */
    public void listMyAudios(int baseType, LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> data) {
        data.clear();
        SQLiteDatabase db = null;
        try {
            db = this.getDb(false, "listMyAudios>>int,LinkedHashMap");
            if (baseType == XbResourceType.XBRESTYPE_ERGE) {
                // Singles are read with the base type's normal variant, while albums use the
                // series type that XbResourceType.getSeriesType derives from it.
                ArrayList<AudioBean> audios = listShelfAudios(XbResourceType.XBRESTYPE_ERGE_NORMAL, db);
                if (audios != null && audios.size() > 0) {
                    XbResourceBlock block = new XbResourceBlock();
                    block.setResType(XbResourceType.XBRESTYPE_ERGE_NORMAL);
                    block.setStyle(XbResourceBlock.STYLE_MULTILINE);
                    block.getBlockTitle().setTitle("儿歌单曲");
                    for (AudioBean audio : audios) {
                        block.addXbResource(audio);
                    }
                    data.put(block.getBlockTitle(), block.getPHData(false, false));
                }
                ArrayList<AudioAlbum> albums = listAudioAlbums(XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_ERGE_NORMAL)
                        , 1, db);
                if (albums != null && albums.size() > 0) {
                    XbResourceBlock block = new XbResourceBlock();
                    block.setResType(XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_ERGE_NORMAL));
                    block.setStyle(XbResourceBlock.STYLE_MULTILINE);
                    block.getBlockTitle().setTitle("儿歌专辑");
                    for (AudioAlbum album : albums) {
                        block.addXbResource(album);
                    }
                    data.put(block.getBlockTitle(), block.getPHData(false, false));
                }
            } else if (baseType == XbResourceType.XBRESTYPE_TINGTING) {
                ArrayList<AudioBean> audios = listShelfAudios(XbResourceType.XBRESTYPE_TINGTING, db);
                if (audios != null && audios.size() > 0) {
                    XbResourceBlock block = new XbResourceBlock();
                    block.setResType(XbResourceType.XBRESTYPE_TINGTING);
                    block.setStyle(XbResourceBlock.STYLE_MULTILINE);
                    block.getBlockTitle().setTitle("听听单曲");
                    for (AudioBean audio : audios) {
                        block.addXbResource(audio);
                    }
                    data.put(block.getBlockTitle(), block.getPHData(false, false));
                }
                ArrayList<AudioAlbum> albums = listAudioAlbums(XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_TINGTING)
                        , 1, db);
                if (albums != null && albums.size() > 0) {
                    XbResourceBlock block = new XbResourceBlock();
                    block.setResType(XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_TINGTING));
                    block.setStyle(XbResourceBlock.STYLE_MULTILINE);
                    block.getBlockTitle().setTitle("听听专辑");
                    for (AudioAlbum album : albums) {
                        block.addXbResource(album);
                    }
                    data.put(block.getBlockTitle(), block.getPHData(false, false));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDb(db, "listMyAudios>>int,LinkedHashMap");
        }
    }

    /**
     * Lists single-entry shelf audios (mark 0) of one type, joined with their audios row and
     * ordered by shelf_audios.id, using the caller's database. The type is appended as an integer
     * literal. Returns null when nothing matches or the query fails.
     */
    private ArrayList<AudioBean> listShelfAudios(int type, SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        ArrayList<AudioBean> audios = null;
        final String tableAudio = "audios";
        final String tableShelfAudio = "shelf_audios";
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
        sql.append(" AND ").append(tableShelfAudio).append(".mark=0");
        sql.append(" AND type=").append(type);
        sql.append(" ORDER BY ").append(tableShelfAudio).append(".id ASC");
        Cursor cur = null;
        try {
            cur = db.rawQuery(sql.toString(), null);
            AudioBean audio = null;
            while (cur.moveToNext()) {
                // Column 7, the shelf row's type, goes both into the AudioBean constructor and
                // into setResType.
                audio = new AudioBean(cur.getInt(7));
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
                    audios = new ArrayList<AudioBean>();
                }
                audios.add(audio);
            }
        } catch (Exception e) {
            e.printStackTrace();
            audios = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return audios;
    }

    /**
     * Finds one shelved audio by id, and mark<=1 covers both single entries (0) and album items
     * (1). Only the first joined row is mapped, so an audio that is shelved both alone and in an
     * album yields whichever row SQLite returns first. Returns null when nothing is found or the
     * query fails.
     */
    public AudioBean findLocalAudioFromDb(String id) {
        StringBuilder sql = new StringBuilder();
        AudioBean audio = null;
        final String tableAudio = "audios";
        final String tableShelfAudio = "shelf_audios";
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
        sql.append(" AND ").append(tableShelfAudio).append(".mark<=1");
        sql.append(" AND ").append(tableShelfAudio).append(".audioid=?");
        Cursor cur = null;
        SQLiteDatabase db = null;
        try {
            db = this.getDb(true, "findLocalAudioFromDb>>String");
            cur = db.rawQuery(sql.toString(), new String[]{id});
            while (cur.moveToNext()) {
                audio = new AudioBean(cur.getInt(7));
                audio.setAlbumid(cur.getString(0));
                audio.setAlbumName(cur.getString(1));
                audio.setOrid(cur.getString(2));
                audio.setOd(cur.getInt(3));
                audio.setRtime(cur.getLong(5));
                audio.setBrief(cur.getString(6));
                audio.setResType(cur.getInt(7));
                audio.setName(cur.getString(8));
                audio.setDuration(cur.getLong(9));
                audio.setBookId(cur.getString(10));
                audio.setDownstate(cur.getInt(11));
                audio.setRef(cur.getInt(12));
                audio.setDtime(cur.getLong(13));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            audio = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
            this.closeDb(db, "findLocalAudioFromDb>>String");
        }
        return audio;
    }

    /**
     * Returns the items of albumId (mark 1) in od order. The type filter is derived from albumType
     * through AudioAlbum.getAudioType and appended as a literal. Returns null when there are no
     * items or the query fails.
     */
    public ArrayList<AudioBean> listAudioAlbumAudios(String albumId, int albumType) {
        StringBuilder sql = new StringBuilder();
        ArrayList<AudioBean> audios = null;
        final String tableAudio = "audios";
        final String tableShelfAudio = "shelf_audios";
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
        sql.append(" AND ").append(tableShelfAudio).append(".albumid=?");
        sql.append(" AND ").append(tableShelfAudio).append(".mark=1");
        sql.append(" AND type=").append(AudioAlbum.getAudioType(albumType));
        sql.append(" ORDER BY ").append(tableShelfAudio).append(".od ASC");
        Cursor cur = null;
        SQLiteDatabase db = null;
        try {
            db = this.getDb(false, "listAudioAlbumAudios>>String,int");
            cur = db.rawQuery(sql.toString(), new String[]{albumId});
            AudioBean audio = null;
            while (cur.moveToNext()) {
                audio = new AudioBean(cur.getInt(7));
                audio.setAlbumid(cur.getString(0));
                audio.setAlbumName(cur.getString(1));
                audio.setOrid(cur.getString(2));
                audio.setOd(cur.getInt(3));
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
                    audios = new ArrayList<AudioBean>();
                }
                audios.add(audio);
            }
        } catch (Exception e) {
            e.printStackTrace();
            audios = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
            this.closeDb(db, "listAudioAlbumAudios>>String,int");
        }
        return audios;
    }

    /**
     * Loads an album whose mark has bit 1 set and, only if one is found, attaches its shelved
     * items (shelf_audios mark bit 1) ordered by od. Both cursors use one read connection and are
     * closed in finally. Only SQLException is caught; in that case the method returns null, even
     * if the album row itself was already read.
     */
    public AudioAlbum getDownAudioAlbum(String orid) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT id,name,contentnum,type,summary,brief,mark,ctime,mtime,imgurl FROM ");
        sql.append("album");
        sql.append(" WHERE id=?");
        sql.append(" AND mark&").append(1).append("=").append(1);
        AudioAlbum album = null;
        StringBuilder audioSql = new StringBuilder();
        final String tableAudio = "audios";
        final String tableShelfAudio = "shelf_audios";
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
        audioSql.append(" FROM ").append(tableShelfAudio).append(',').append(tableAudio);
        audioSql.append(" WHERE ").append(tableAudio).append(".id=").append(tableShelfAudio).append(".audioid");
        audioSql.append(" AND ").append(tableShelfAudio).append(".albumid=?");
        audioSql.append(" AND ").append(tableShelfAudio).append(".mark&1=1");
        audioSql.append(" ORDER BY ").append(tableShelfAudio).append(".od ASC");
        SQLiteDatabase db = null;
        Cursor cur = null;
        Cursor audiosCur = null;
        try {
            db = this.getDb(false, "getDownAudioAlbum>>String");
            cur = db.rawQuery(sql.toString(), new String[]{orid});
            while (cur.moveToNext()) {
                album = new AudioAlbum(cur.getInt(3));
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
                break;
            }
            if (album != null) {
                AudioBean audio = null;
                audiosCur = db.rawQuery(audioSql.toString(), new String[]{orid});
                while (audiosCur.moveToNext()) {
                    audio = new AudioBean(audiosCur.getInt(7));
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
            }
        } catch (SQLException e) {
            e.printStackTrace();
            album = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (audiosCur != null) {
                audiosCur.close();
            }
            this.closeDb(db, "getDownAudioAlbum>>String");
        }
        return album;
    }

    /**
     * Returns the stored mark of the album with this id and type. It returns 0 when there is no
     * such row or the query fails, so callers cannot tell "absent" from a stored mark of 0.
     */
    public int getAudioAlbumMark(String albumId, int albumType) {
        Cursor cur = null;
        int mark = 0;
        SQLiteDatabase db = null;
        try {
            db = this.getDb(false, "getAudioAlbumMark>>String,int");
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT mark FROM ").append("album");
            sql.append(" WHERE id=?");
            sql.append(" AND type=").append(albumType);
            cur = db.rawQuery(sql.toString(), new String[]{albumId});
            while (cur.moveToNext()) {
                mark = cur.getInt(0);
                break;
            }
            return mark;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cur != null) {
                cur.close();
            }
            this.closeDb(db, "getAudioAlbumMark>>String,int");
        }
    }

    /**
     * Same purge as filterBooks, applied to audios with ref zero or less. Each row is deleted,
     * followed by its .mp4 files and download task. The return value is the number removed, or the
     * negated partial count, or Integer.MIN_VALUE on a failure before any deletion.
     */
    public int filterAudios() {
        int result = 0;
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = this.getDb(true, "filterAudios");
            ArrayList<String> audioIds = null;
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT id FROM ").append("audios");
            sql.append(" WHERE ref<=0");
            cur = db.rawQuery(sql.toString(), null);
            while (cur.moveToNext()) {
                if (audioIds == null) {
                    audioIds = new ArrayList<String>();
                }
                audioIds.add(cur.getString(0));
            }
            if (audioIds != null && audioIds.size() > 0) {
                for (String id : audioIds) {
                    sql.delete(0, sql.length()).append("DELETE FROM ").append("audios");
                    sql.append(" WHERE id=?");
                    db.execSQL(sql.toString(), new Object[]{id});
                    deleteAudioFileAndOther(id);
                    result++;
                }
            }
        } catch (Exception e) {
            result = 0 - result;
            if (result == 0) {
                result = Integer.MIN_VALUE;
            }
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            this.closeDb(db, "filterAudios");
        }
        return result;
    }

    /**
     * True whenever getLocalAudiodownState finds a row. Any stored downstate other than -1,
     * including a state that is not yet downloaded, therefore counts as existing.
     */
    public boolean isLocalAudioIsExistInDb(String audioId, int type) {
        return getLocalAudiodownState(audioId, type) != -1;
    }


    /**
     * ************************发现
     */
    private ArrayList<ECloudBook> ecloudBooks = new ArrayList<ECloudBook>();
    private BaseAdapter ecloudBookAdapter;

    /**
     * Replaces the in-memory list with the books taken from contents. Each book is marked
     * downloaded when its .orf is already on the shelf path; other books keep their current
     * downstate. A null or empty contents leaves the list empty, and the database is not touched.
     */
    public void setECloudBooks(ArrayList<ECloudContent> contents) {
        this.ecloudBooks.clear();
        if (contents != null && contents.size() != 0) {
            ECloudBook book = null;
            for (ECloudContent content : contents) {
                book = content.getBook();
                if (isBookFileExist(book.getOrid())) {
                    book.setDownstate(XbResource.DOWNSTATE_DOWNLOADED);
                }
                ecloudBooks.add(book);
            }
        }
    }

    public void clearECloudBooks() {
        this.ecloudBooks.clear();
    }

    /**
     * Appends one book, marking it downloaded under the same file check as setECloudBooks. A null
     * book is ignored, and adding the same book twice stores it twice.
     */
    public void addECloudBook(ECloudBook book) {
        if (book != null) {
            if (isBookFileExist(book.getOrid())) {
                book.setDownstate(XbResource.DOWNSTATE_DOWNLOADED);
            }
            ecloudBooks.add(book);
        }
    }

    public void setEcloudBookAdapter(BaseAdapter ecloudBookAdapter) {
        this.ecloudBookAdapter = ecloudBookAdapter;
    }

    /**
     * The open helper behind every connection that getDb hands out. It is created once, in the
     * constructor.
     */
    private ParkSQLiteOpenHelper parkDb;
    private DownloadClient downloadClient;

    /**
     * Returns the writable or the readable database from the open helper. The method is
     * synchronized on this helper, as closeDb is, so an open and a close never run at the same
     * moment from two threads. Each caller passes what it gets back to closeDb.
     */
    private synchronized SQLiteDatabase getDb(boolean needWrite, String methodName) {
        return needWrite ? this.parkDb.getWritableDatabase() : this.parkDb
                .getReadableDatabase();
    }

    /**
     * Closes the connection after each operation, so the next call reopens it. A null db, as when
     * getDb threw, is skipped.
     */
    private synchronized void closeDb(SQLiteDatabase db, String methodName) {
        if (db != null) {
            db.close();
        }
    }
}
