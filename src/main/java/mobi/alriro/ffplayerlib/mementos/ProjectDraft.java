package mobi.alriro.ffplayerlib.mementos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One draft: the undo history of a project (its mementos, oldest first) and the index of the
 * memento now shown, kept together in one file. Undo and redo move the index; a new memento
 * drops those after the index.
 */
public class ProjectDraft {

	private final File file;
	private List<ProjectMemento> mementos = new ArrayList<>();
	private int nowIndex = -1;
	private boolean damaged;

	/**
	 * Reads the draft in file; a file that cannot be read makes a damaged draft.
	 */
	public ProjectDraft(File file) {
		this.file = file;
		if (file.exists()) {
			load();
		}
	}

	@SuppressWarnings("unchecked")
	private void load() {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			int index = in.readInt();
			List<ProjectMemento> list = (List<ProjectMemento>) in.readObject();
			if (list.isEmpty() || index < 0 || index >= list.size()) {
				damaged = true;
				return;
			}
			mementos = list;
			nowIndex = index;
		} catch (Exception e) {
			damaged = true;
		}
	}

	private void save() {
		File tmp = new File(file.getPath() + ".tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
			out.writeInt(nowIndex);
			out.writeObject(mementos);
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return;
		}
		tmp.renameTo(file);
		damaged = false;
	}

	/**
	 * Adds memento after the current one (dropping any redo states) and makes it current.
	 */
	public void addMemento(ProjectMemento memento) {
		mementos.subList(nowIndex + 1, mementos.size()).clear();
		mementos.add(memento);
		nowIndex = mementos.size() - 1;
		save();
	}

	/**
	 * Replaces the current memento with memento, dropping any redo states, so it becomes the
	 * latest.
	 */
	public void replaceNowMemento(ProjectMemento memento) {
		if (nowIndex < 0) {
			addMemento(memento);
			return;
		}
		mementos.subList(nowIndex + 1, mementos.size()).clear();
		mementos.set(nowIndex, memento);
		save();
	}

	/**
	 * Steps back one memento; returns the now current one, or null at the oldest.
	 */
	public ProjectMemento undo() {
		if (nowIndex <= 0) {
			return null;
		}
		nowIndex--;
		save();
		return getNowMemento();
	}

	/**
	 * Steps forward one memento; returns the now current one, or null at the newest.
	 */
	public ProjectMemento redo() {
		if (nowIndex >= mementos.size() - 1) {
			return null;
		}
		nowIndex++;
		save();
		return getNowMemento();
	}

	public ProjectMemento getNowMemento() {
		return nowIndex < 0 ? null : mementos.get(nowIndex);
	}

	/**
	 * 1-based index of the current memento.
	 */
	public int getNowDraftIndex() {
		return nowIndex + 1;
	}

	public int getDraftCount() {
		return mementos.size();
	}

	/**
	 * True when the draft file could not be read.
	 */
	public boolean checkDamage() {
		return damaged;
	}

	/**
	 * Length in ms of the project in its current memento.
	 */
	public long getTime() {
		ProjectMemento memento = getNowMemento();
		return memento == null ? 0 : memento.getDuration();
	}

	public void delProjectDraft() {
		file.delete();
	}
}
