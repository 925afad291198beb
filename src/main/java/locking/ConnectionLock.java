/*
 * Pairs a ReentrantLock for each file name with an optional ResourceHolder file lock.
 */
package locking;

import app.core.ResourceHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serializes opening one database file: a thread lock shared by the whole process per file name,
 * and optionally a file lock that keeps other processes out too.
 */
public final class ConnectionLock {
   /**
    * Entries are never removed, so every ConnectionLock for one file name shares the same lock for
    * the life of the process.
    */
   private static final Map<String, ReentrantLock> THREAD_LOCKS = new ConcurrentHashMap<>();

   public final ReentrantLock threadLock;
   public final ResourceHolder fileLock;

   public ConnectionLock(String fileName, boolean useFileLock) {
      // computeIfAbsent is atomic on ConcurrentHashMap, so two threads racing on a new name still
      // get one lock; names are compared exactly as given.
      this.threadLock = THREAD_LOCKS.computeIfAbsent(fileName, name -> new ReentrantLock());
      this.fileLock = useFileLock ? new ResourceHolder(fileName) : null;
   }
}
