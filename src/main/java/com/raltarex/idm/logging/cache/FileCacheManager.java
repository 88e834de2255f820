/*
 * Buffers events as lines in rolling text files under a cache directory and replays them through
 * the publisher once it reports the audit server up. The write method either sends an event
 * straight to the publisher (when stopCache is set and the server is up) or appends it to the
 * current file, rolling to a new millisecond-named file at the size limit. The publishCachedEvents
 * method alternates processCachedFiles and evaluateEventCacheEmpty until nothing remains or the
 * server goes down. The write path and the replay path share the m_cacheEmpty and stopCache flags
 * and the current writer; writer changes happen under the instance lock.
 */
package com.raltarex.idm.logging.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileCacheManager implements ICacheManager {

	private boolean m_cacheEmpty;
	private IEventPublisher m_publisher;
	private static final String TEMP_FILE = "temp.txt";

	private String LOG_DIR = "cache";
	private long DEF_MAX_ROLLOVER_LOG_FILE_SIZE = 10 * 1024 * 1024;
	private String LOG_FILE_EXTN = ".txt";
	private FileWriter currentWriter = null;
	private Path currWritePath = null;
	private Properties properties;
	private boolean stopCache;
	private String applicationName = "";

	public FileCacheManager(Properties properties, IEventPublisher publisher, String applicationName) {
		this.stopCache = false;
		this.m_cacheEmpty = true;
		this.properties = properties;
		this.m_publisher = publisher;
		this.applicationName = applicationName;
		init();
	}

	private void init() {
		// Get properties
		String logDir = getConfiguration(CacheProperties.LOG_DIR.getKey());
		if (logDir != null && !logDir.isEmpty())
			LOG_DIR = logDir;

		String maxSize = getConfiguration(CacheProperties.MAX_FILE_SIZE.getKey());
		if (maxSize != null && !maxSize.isEmpty()) {
			try {
				// The configured value is in MB, so "5" becomes 5242880 bytes; a non-numeric value
				// keeps the 10 MB default.
				DEF_MAX_ROLLOVER_LOG_FILE_SIZE = Long.parseLong(maxSize) * 1024 * 1024;
			} catch (NumberFormatException e) {
				getLogger().debug("Invalid file size supplied");
			}
		}

		// Runs before publishing so that files left in the directory by earlier runs are counted
		// and replayed.
		evaluateEventCacheEmpty();
		publishCachedEvents();

	}

	public boolean isCacheEmpty() {
		return m_cacheEmpty;
	}

	public boolean isAuditServerUp() {
		return m_publisher.isAuditServerUp();
	}

	@Override
	public void write(String event) {
		// Write to audit server directly if caching is stopped and the server is up
		if (stopCache && isAuditServerUp()) {
			m_publisher.publishEvent(event, false);
			return;
		}

		// Otherwise write to cache
		m_cacheEmpty = false;
		synchronized (this) {
			try {
				FileWriter writer = getWriter(false);
				writer.write(event);
				writer.write(System.lineSeparator());
				writer.flush();

				// check for file size
				if (currWritePath.toFile().length() >= DEF_MAX_ROLLOVER_LOG_FILE_SIZE) { // Rollover
					getWriter(true);
				}
			} catch (IOException e) {
				getLogger().debug("Error writing event to cache - " + event);
			}
		}
	}

	/**
	 * With createNew the open file is closed before a new one is started; otherwise a file is
	 * opened only when none is open yet.
	 */
	private synchronized FileWriter getWriter(boolean createNew) throws IOException {
		if (createNew) {
			if (currentWriter != null) {
				currentWriter.close();
				currentWriter = null;
			}
			createWriter();
		} else if (currentWriter == null) {
			createWriter();
		}
		return currentWriter;
	}

	private void createWriter() throws IOException {
		currWritePath = Paths.get(getFileName());
		currentWriter = new FileWriter(currWritePath.toFile());
	}

	private String getFileName() {

		StringBuilder fileNameBuilder = new StringBuilder();

		// Produces names such as cache/app123.txt, whose digits later decide replay order in
		// getInt.
		fileNameBuilder.append(LOG_DIR).append(File.separator)
				.append(applicationName).append(String.valueOf(System.currentTimeMillis())).append(LOG_FILE_EXTN);

		return fileNameBuilder.toString();
	}

	public String getConfiguration(String configKey) {
		if (this.properties != null && configKey != null) {
			return this.properties.getProperty(configKey);
		}
		return null;
	}

	public void publishCachedEvents() {
		while (!isCacheEmpty() && isAuditServerUp()) {
			processCachedFiles();
			evaluateEventCacheEmpty();
		}
	}

	private void processCachedFiles() {

		FileWriter tempBufferedWriter = null;
		List<String> lines = null;
		List<String> fileList = null;

		try {
			fileList = getFileList();

			Path tempPath = Paths.get(LOG_DIR + File.separator + TEMP_FILE);
			for (String fileName : fileList) {
				boolean canPurge = true;
				// A new writer truncates temp.txt, so each cached file starts from an empty
				// buffer.
				tempBufferedWriter = new FileWriter(tempPath.toFile());
				fileName = LOG_DIR + File.separator + fileName;
				Path filePathToProcess = Paths.get(fileName);
				lines = Files.readAllLines(filePathToProcess, Charset.defaultCharset());
				for (String line : lines) {
					// A published line is dropped; a line that fails is copied to the temp file
					// and blocks deletion of its source.
					if (isAuditServerUp() && m_publisher.publishEvent(line, true)) {
						continue;
					} else {
						tempBufferedWriter.write(line);
						tempBufferedWriter.write(System.lineSeparator());
						canPurge = false;
					}
				}
				tempBufferedWriter.close();
				// The source file is replaced by the temp file, so afterwards it holds only the
				// lines that were not published.
				moveTempFile(tempPath, fileName);

				// If the server dropped during this file, caching resumes and the later files are
				// left for the next replay.
				if (!isAuditServerUp()) {
					m_cacheEmpty = false;
					stopCache = false;
					break;
				}

				// The file is deleted only when every one of its lines was published.
				deleteProcessedFile(fileName, canPurge, filePathToProcess);
			}
		} catch (FileNotFoundException e) {
			getLogger().debug("File not found..");
		} catch (IOException e) {
			getLogger().debug("Error publishing event from cache");
		} finally {
			closeOpenStreams(tempBufferedWriter);
		}
	}

	private void closeOpenStreams(FileWriter tempBufferedWriter) {
		try {
			if (tempBufferedWriter != null)
				tempBufferedWriter.close();
		} catch (IOException e) {
			getLogger().debug("Error closing streams..");
		}
	}

	private void deleteProcessedFile(String fileName, boolean canPurge, Path filePathToProcess) {
		if (canPurge) {
			if (!filePathToProcess.toFile().delete()) {
				getLogger().debug("File deletion failed.." + fileName);
			}
		}
	}

	private void moveTempFile(Path tempPath, String fileName) throws IOException {
		File tempFile = tempPath.toFile();
		if (tempFile != null && tempFile.exists()) {
			Files.move(tempPath, Paths.get(fileName), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private List<String> getFileList() throws IOException {

		List<String> files = fileList(Paths.get(LOG_DIR));
		sortByFileName(files);

		// The newest file is left out because it may still be receiving writes.
		if (files.size() > 1) {
			files.remove(files.size() - 1);
		} else if (files.size() == 1) {
			// A single file over 1 MB forces a rollover so that it can be drained; a smaller one
			// closes the writer and switches writes to direct publishing.
			if (new File(LOG_DIR + File.separator + files.get(0)).length() > 1024 * 1024) { // 1 MB
				getWriter(true);
			} else {
				synchronized (this) {
					if (currentWriter != null) {
						currentWriter.close();
						currentWriter = null;
					}
				}
				stopCache = true;
			}
		}

		return files;
	}

	/**
	 * Two or more files, or one file over 1 MB, means events are pending; a single small file is
	 * drained at once with direct publishing on; no files means writes go back to the cache.
	 */
	private void evaluateEventCacheEmpty() {

		List<String> fileList = fileList(Paths.get(LOG_DIR));
		if (fileList.size() > 1) {
			m_cacheEmpty = false;
		} else if (fileList.size() == 1) {
			Path filePath = Paths.get(LOG_DIR + File.separator + fileList.get(0));
			if (filePath.toFile().length() > 1024 * 1024) {
				m_cacheEmpty = false;
			} else {
				stopCache = true;
				m_cacheEmpty = true;
				processCachedFiles();
			}
		} else if (fileList.isEmpty()) {
			stopCache = false;
			m_cacheEmpty = true;
		}

	}

	private List<String> fileList(Path directory) {
		List<String> fileNames = new ArrayList<>();
		try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(directory)) {
			for (Path path : directoryStream) {
				// Names without the applicationName prefix are ignored; on an IOException the
				// names gathered so far are returned.
				if (path.getFileName().toString().startsWith(applicationName)) {
					fileNames.add(path.getFileName().toString());
				}
			}
		} catch (IOException ex) {
			getLogger().debug("Error evaluating empty cache....");
		}
		return fileNames;
	}

	private void sortByFileName(List<String> files) {
		Collections.sort(files, new Comparator() {

			@Override
			public int compare(Object str1, Object str2) {
				// Orders files by numeric value, so app9.txt comes before app12.txt, which a plain
				// string sort would reverse.
				return Long.compare(getInt((String) str1), getInt((String) str2));
			}
		});
	}

	private Long getInt(String str) {
		// All digits count, including any in applicationName, so "app2" with suffix 123 gives
		// 2123; a name with no digits gives 0.
		String number = str.replaceAll("\\D", "");
		return number.isEmpty() ? 0 : Long.parseLong(number);
	}

	private static Logger getLogger() {
		return LogManager.getLogger(FileCacheManager.class.getName());
	}

}
