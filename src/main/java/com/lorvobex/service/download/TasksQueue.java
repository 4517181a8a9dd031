/*
 * Keeps download tasks in an insertion-ordered map keyed by task id and saves the whole map with
 * Java serialization to a ".queue" file in the download directory. The constructor restores that
 * file, and every task that is loaded or saved is set to paused, so no task shows as running after
 * a restart. Only save is synchronized; the other methods use the map without locking.
 */
package com.lorvobex.service.download;

import com.lorvobex.common.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 任务队列
 */
public class TasksQueue {
    private static final String QUEUE_PERSISTENCE = ".queue";
    /**
     * LinkedHashMap keeps its insertion order through serialization, so the restored queue lists
     * tasks in the order they were added.
     */
    private LinkedHashMap<String, TaskItem> tasks;

    public TasksQueue() {
        load();
        // load leaves the field null when no file exists or reading fails, so this gives an empty
        // queue instead.
        if (tasks == null) tasks = new LinkedHashMap<String, TaskItem>();
    }

    private void load() {
        try {
            File queueFile = new File(Constant.DOWNLOAD_PATH + QUEUE_PERSISTENCE);
            if (queueFile.exists()) {
                FileInputStream fis = new FileInputStream(queueFile);
                try {
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    tasks = (LinkedHashMap<String, TaskItem>) ois.readObject();
                    ois.close();
                } finally {
                    fis.close();
                }

                // 载入后所有任务都标记为中断状态
                for (TaskItem item : tasks.values()) {
                    item.setState(TaskItem.TASK_STATE_PAUSED);
                }
            }
        } catch (StreamCorruptedException e) {
            // Read and deserialization errors are only printed; the constructor then supplies the
            // empty map.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public synchronized void save() {
        File file = new File(Constant.DOWNLOAD_PATH + QUEUE_PERSISTENCE);
        try {
            // The file is replaced on each save and holds only the current map contents.
            if (file.exists()) file.delete();
            file.createNewFile();
            if (tasks != null) {
                for (TaskItem item : tasks.values()) {
                    // These are the same objects that get serialized, so saving also pauses the
                    // live tasks.
                    item.setState(TaskItem.TASK_STATE_PAUSED);
                }
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(tasks);
                oos.close();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public TaskItem findTaskItem(String taskId) {
        return tasks.get(taskId);
    }

    public boolean add(TaskItem taskItem) {
        // A null item, or an id that is already queued, returns false, so an existing task is
        // never overwritten.
        if (taskItem != null && findTaskItem(taskItem.getTaskId()) == null) {
            tasks.put(taskItem.getTaskId(), taskItem);
            return true;
        }
        return false;
    }

    public boolean delete(String taskId) {
        if (tasks.remove(taskId) == null) return false;
        else return true;
    }

    public Collection<TaskItem> getTasks() {
        // This is a live view of the map, so removing through it changes the queue.
        return tasks.values();
    }

    /**
     * 获取任务的副本来协助某些操作
     *
     * @return 数组，队列为空时返回 null
     */
    public TaskItem[] getTasksCopy() {
        if (tasks != null && tasks.size() > 0) {
            return tasks.values().toArray(new TaskItem[tasks.size()]);
        }
        return null;
    }

    public List<TaskItem> getRunningTasks() {
        ArrayList<TaskItem> taskList = new ArrayList<TaskItem>();

        for (TaskItem task : tasks.values()) {
            // 状态 3 表示正在下载
            if (task.getState() == TaskItem.TASK_STATE_RUNNING)
                taskList.add(task);
        }
        return taskList;
    }
}
