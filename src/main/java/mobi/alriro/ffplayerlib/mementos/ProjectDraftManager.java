package mobi.alriro.ffplayerlib.mementos;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

/**
 * The drafts kept on disk, one "*.draft" file each in the app's drafts folder, newest first.
 */
public class ProjectDraftManager {

	private static final String SUFFIX = ".draft";

	private static ProjectDraftManager instance;

	private final List<ProjectDraft> drafts = new ArrayList<>();

	public static synchronized ProjectDraftManager getInstance() {
		if (instance == null) {
			instance = new ProjectDraftManager();
		}
		return instance;
	}

	private File getDraftDir() {
		File dir = new File(PlayerSettings.context.getFilesDir(), "drafts");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Reloads the list from the drafts folder, most recently saved first.
	 */
	public synchronized void searchNativeDrafts() {
		File[] files = getDraftDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(SUFFIX);
			}
		});
		drafts.clear();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (File file : files) {
			drafts.add(new ProjectDraft(file));
		}
	}

	/**
	 * A new, empty draft with its own file, put first in the list.
	 */
	public synchronized ProjectDraft createDraft() {
		ProjectDraft draft = new ProjectDraft(new File(getDraftDir(), System.currentTimeMillis() + SUFFIX));
		drafts.add(0, draft);
		return draft;
	}

	/**
	 * Deletes the draft's file and drops it from the list.
	 */
	public synchronized void delProjectDraft(ProjectDraft draft) {
		draft.delProjectDraft();
		drafts.remove(draft);
	}

	public synchronized int getCount() {
		return drafts.size();
	}

	/**
	 * The i-th draft, or null when i is out of range.
	 */
	public synchronized ProjectDraft getDraft(int i) {
		if (i < 0 || i >= drafts.size()) {
			return null;
		}
		return drafts.get(i);
	}
}
