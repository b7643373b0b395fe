/*
 * Shows an AlertDialog listing the folders and the matching files of currentPath, and lets the
 * user walk through folders and pick a file, or pick the shown folder when selectDirectoryOption
 * is on. loadFileList sets currentPath and fileList together, and both createFileDialog and
 * getChosenFile read them, so a tapped index always resolves against the path that built the list.
 * Tapping a folder reloads the list and shows a fresh dialog. Tapping a file, or OK on a folder,
 * is passed to the listeners registered through addFileListener or addDirectoryListener.
 */
package ru.ixrotor.deplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Выбор файла до Android 4.4: диалог со списком папок и файлов с нужным окончанием.
 * Папки открываются, выбранный файл или папка передаются слушателям.
 */
public class FileDialog {

	/**
	 * Put at the top of each listing that has a parent folder. getChosenFile turns it back into
	 * the parent.
	 */
	private static final String PARENT_DIR = "..";

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	public interface DirectorySelectedListener {
		void directorySelected(File directory);
	}

	private final Activity activity;
	/**
	 * The item indexes that the click handler receives point into this array, so it must match the
	 * items of the dialog being shown.
	 */
	private String[] fileList;
	private File currentPath;
	private String fileEndsWith;
	private boolean selectDirectoryOption;
	private ListenerList<FileSelectedListener> fileListenerList = new ListenerList<FileSelectedListener>();
	private ListenerList<DirectorySelectedListener> dirListenerList = new ListenerList<DirectorySelectedListener>();

	public FileDialog(Activity activity, File path) {
		this.activity = activity;
		// A start path that does not exist falls back to "/" so the first listing has a folder to
		// read.
		if (!path.exists()) path = new File("/");
		loadFileList(path);
	}

	public void setFileEndsWith(String fileEndsWith) {
		// Lowercased once so that loadFileList can compare it with each lowercased name. For
		// example, ".XML" then matches both "Dic.xml" and "dic.XML".
		this.fileEndsWith = fileEndsWith != null ? fileEndsWith.toLowerCase() : null;
		// Rebuilds the listing the constructor already made, so the new filter applies before
		// showDialog.
		loadFileList(currentPath);
	}

	public void setSelectDirectoryOption(boolean selectDirectoryOption) {
		this.selectDirectoryOption = selectDirectoryOption;
	}

	public void addFileListener(FileSelectedListener listener) {
		fileListenerList.add(listener);
	}

	public void addDirectoryListener(DirectorySelectedListener listener) {
		dirListenerList.add(listener);
	}

	public void showDialog() {
		createFileDialog().show();
	}

	private Dialog createFileDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(currentPath.getPath());
		// The OK button is added only for directory selection. It reports the folder currently
		// shown, not a tapped item.
		if (selectDirectoryOption) {
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					fireDirectorySelectedEvent(currentPath);
				}
			});
		}
		builder.setItems(fileList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				File chosenFile = getChosenFile(fileList[which]);
				// A folder, including the ".." entry, replaces the listing. The old dialog is
				// closed and a new one is built, so the title and items follow the new path. A
				// file goes to the file listeners.
				if (chosenFile.isDirectory()) {
					loadFileList(chosenFile);
					dialog.cancel();
					dialog.dismiss();
					showDialog();
				} else {
					fireFileSelectedEvent(chosenFile);
				}
			}
		});
		return builder.create();
	}

	private void fireFileSelectedEvent(final File file) {
		fileListenerList.fireEvent(new ListenerList.FireHandler<FileSelectedListener>() {
			public void fireEvent(FileSelectedListener listener) {
				listener.fileSelected(file);
			}
		});
	}

	private void fireDirectorySelectedEvent(final File directory) {
		dirListenerList.fireEvent(new ListenerList.FireHandler<DirectorySelectedListener>() {
			public void fireEvent(DirectorySelectedListener listener) {
				listener.directorySelected(directory);
			}
		});
	}

	// Папки и файлы с окончанием fileEndsWith, по алфавиту; ".." ведёт на уровень выше.
	private void loadFileList(File path) {
		this.currentPath = path;
		ArrayList<String> r = new ArrayList<String>();
		if (path.exists()) {
			// The ".." entry is offered only when a parent exists, so "/" gets none.
			if (path.getParentFile() != null) r.add(PARENT_DIR);
			String[] names = path.list();
			// list() returns null for a folder that cannot be read. An empty array keeps the sort
			// and the loop working and leaves only "..".
			if (names == null) names = new String[0];
			// Names sort by String order, which is case-sensitive, so "Zeta" comes before "alpha".
			Arrays.sort(names);
			for (String name : names) {
				File sel = new File(path, name);
				// Unreadable entries are hidden, so a tap cannot lead into a folder that list()
				// would refuse.
				if (!sel.canRead()) continue;
				// Folders always pass so navigation still works. With no filter set, every
				// readable file passes too.
				if (sel.isDirectory() || fileEndsWith == null
						|| name.toLowerCase().endsWith(fileEndsWith)) r.add(name);
			}
		} else {
			// The list then ends up empty, without even "..", because the parent entry is added
			// only inside the exists branch.
			Log.i("FileDialog", "No such folder: " + path);
		}
		fileList = r.toArray(new String[] {});
	}

	private File getChosenFile(String fileChosen) {
		// The parent is not null here, because ".." was only listed when getParentFile returned
		// one.
		if (fileChosen.equals(PARENT_DIR)) return currentPath.getParentFile();
		return new File(currentPath, fileChosen);
	}
}
