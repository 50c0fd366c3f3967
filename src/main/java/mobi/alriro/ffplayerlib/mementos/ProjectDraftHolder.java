package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.core.ClipSequence;

/**
 * The draft of the project being edited, shared between screens.
 */
public class ProjectDraftHolder {

	private static ProjectDraft projectDraft;

	public static ProjectDraft GetProjectDraft() {
		return projectDraft;
	}

	public static void SetProjectDraft(ProjectDraft draft) {
		projectDraft = draft;
	}

	/**
	 * Saves the state of project as a new memento of draft, or of the current draft when draft is
	 * null; without a current draft a new one is created and made current.
	 */
	public static void SaveMementosToDraft(ClipSequence project, ProjectDraft draft) {
		if (draft == null) {
			draft = currentOrNew();
		}
		draft.addMemento(new ProjectMemento(project));
	}

	/**
	 * Makes the state of project the latest memento of the current draft (before export), in place
	 * of the memento now shown; without a current draft a new one is created.
	 */
	public static void ReplaceLatestMemento(ClipSequence project) {
		currentOrNew().replaceNowMemento(new ProjectMemento(project));
	}

	private static ProjectDraft currentOrNew() {
		if (projectDraft == null) {
			projectDraft = ProjectDraftManager.getInstance().createDraft();
		}
		return projectDraft;
	}
}
