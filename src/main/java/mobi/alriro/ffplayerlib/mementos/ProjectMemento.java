/*
 * Captures a ClipSequence as plain serializable records and rebuilds a project from them. The
 * constructor walks the project's clips, audio groups, stickers, effects and background into the
 * ClipState, AudioState, StickerState and EffectState lists plus the canvas fields. restoreTo
 * clears each of those collections in the project, refills them from the lists while reusing old
 * clip sources whose paths match, and then calls prepare. checkValid, firstVideoPath and
 * getDuration only read the saved lists and fields, without touching any project.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.anim.AnimBuilder;
import mobi.alriro.ffplayerlib.clip.Clip;
import mobi.alriro.ffplayerlib.clip.ClipParams;
import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.AudioEffect;
import mobi.alriro.ffplayerlib.core.ClipGroup;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.CpuSource;
import mobi.alriro.ffplayerlib.core.GpuSource;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.RotateType;
import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.effect.Effect;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * One saved state of a project (ClipSequence): its clips (source file, trim, speed, rotation,
 * mirror/flip, 3-axis rotation and zoom, colour filter, adjust values, photo motion, incoming
 * transition), music tracks, touch stickers, effect parts, background and canvas settings.
 * Sources are kept by path, so the memento holds no decoder.
 */
public class ProjectMemento extends ObjectMemento {

	private static final long serialVersionUID = 1L;

	/**
	 * Per-clip record; gpu and cpu say which MediaSource subclass held the file, so restoreTo can
	 * build the same kind, and transType stays null when the clip had no transition.
	 */
	static class ClipState implements Serializable {
		private static final long serialVersionUID = 1L;
		String path;
		boolean gpu;
		boolean cpu;
		int startFrame;
		int endFrame;
		float speed;
		int rotate;
		boolean mirror;
		boolean flip;
		float rotateX, rotateY, rotateZ, scale;
		GPUFilterType filterType;
		Transition.TransType transType;
		String transIcon;
		VideoAnimBuilderType anim;
		/**
		 * brightness, contrast, saturation, exposure, white balance, sharpen, vignette.
		 */
		int[] adjust;
	}

	/**
	 * Per-music-track record: clipStart and clipEnd are the trimmed range inside the music file,
	 * groupStart and groupEnd place the group on the project timeline, and the music fields keep
	 * their defaults when the group had no MusicRes.
	 */
	static class AudioState implements Serializable {
		private static final long serialVersionUID = 1L;
		String path;
		long clipStart;
		long clipEnd;
		long groupStart;
		long groupEnd;
		String musicName;
		String musicAuthor;
		long musicTotalTime;
		float musicWidth;
		float validWidthScale;
	}

	static class EffectState implements Serializable {
		private static final long serialVersionUID = 1L;
		GPUFilterType type;
		long start;
		long end;
	}

	/**
	 * className is the sticker's runtime class, loaded again by reflection in restoreTo, and
	 * memento is whatever that sticker's createMemento returned.
	 */
	static class StickerState implements Serializable {
		private static final long serialVersionUID = 1L;
		String className;
		ObjectMemento memento;
	}

	private List<ClipState> clips = new ArrayList<>();
	private List<AudioState> audios = new ArrayList<>();
	private List<StickerState> stickers = new ArrayList<>();
	/**
	 * Null in drafts saved before effect parts were kept.
	 */
	private List<EffectState> effects = new ArrayList<>();
	/**
	 * Null when the project had no background at save time.
	 */
	private ObjectMemento background;
	private float aspectRatio;
	private float frameRate;
	private RotateType rotateType;
	private boolean backgroundMirror;
	private long duration;
	/**
	 * The clips' own sound; null in drafts saved before it was kept.
	 */
	private Float videoVolume;

	public ProjectMemento(ClipSequence project) {
		for (MediaClip clip : project.getClips()) {
			ClipState cs = new ClipState();
			cs.path = clip.getSource().getPath();
			cs.gpu = clip.getSource() instanceof GpuSource;
			cs.cpu = clip.getSource() instanceof CpuSource;
			cs.startFrame = clip.getStartFrame();
			cs.endFrame = clip.getEndFrame();
			cs.speed = clip.getSpeed();
			cs.rotate = clip.getRotate();
			cs.mirror = clip.isMirror();
			cs.flip = clip.isFlip();
			cs.rotateX = clip.getRotateX();
			cs.rotateY = clip.getRotateY();
			cs.rotateZ = clip.getRotateZ();
			cs.scale = clip.getScale();
			cs.filterType = clip.getClipParams().getFilterType();
			Transition transition = clip.getTransition();
			if (transition != null) {
				cs.transType = transition.getTransType();
				cs.transIcon = transition.getIconFileName();
			}
			// Clips without photo motion store NONE rather than null, so anim is never null for a
			// saved clip.
			cs.anim = clip.getPhotoAnim() == null ? VideoAnimBuilderType.NONE : AnimBuilder.typeOf(clip.getPhotoAnim().getClass());
			ClipParams p = clip.getClipParams();
			// The order here fixes the meaning of each index; restoreTo reads adjust[0] to
			// adjust[6] in this same order, so both places must change together.
			cs.adjust = new int[]{p.getBrightness(), p.getContrast(), p.getSaturation(), p.getExposure(),
					p.getWhiteBalance(), p.getSharpen(), p.getVignette()};
			clips.add(cs);
		}
		for (ClipGroup group : project.getAudioGroups()) {
			Clip clip = group.getFirstClip();
			// Groups with no first clip are skipped, so the saved track count can be lower than
			// the project's group count.
			if (clip == null) {
				continue;
			}
			AudioState as = new AudioState();
			as.path = clip.getSource().getPath();
			as.clipStart = clip.getStartTime();
			// The clip's duration is cast to long, which drops any fraction of a ms: a start of
			// 1000 and a duration of 2500.7 give a clipEnd of 3500.
			as.clipEnd = clip.getStartTime() + (long) clip.getDuration();
			as.groupStart = group.getStartTime();
			as.groupEnd = group.getEndTime();
			MusicRes res = group.getMusicRes();
			if (res != null) {
				as.musicName = res.getMusicName();
				as.musicAuthor = res.getMusicAuthor();
				as.musicTotalTime = res.getMusicTotalTime();
				as.musicWidth = res.getMusicWidth();
				as.validWidthScale = res.getmValidWidthScale();
			}
			audios.add(as);
		}
		for (VideoSticker sticker : project.getStickers()) {
			// Only touch stickers are saved; any other VideoSticker is left out and is gone after
			// restoreTo.
			if (sticker instanceof TouchVideoSticker) {
				StickerState ss = new StickerState();
				ss.className = sticker.getClass().getName();
				ss.memento = ((TouchVideoSticker) sticker).createMemento();
				stickers.add(ss);
			}
		}
		for (Effect effect : project.getEffects()) {
			EffectState es = new EffectState();
			es.type = effect.getFilterType();
			es.start = effect.getStartTime();
			es.end = effect.getEndTime();
			effects.add(es);
		}
		if (project.getBackgroundRes() != null) {
			background = project.getBackgroundRes().createMemento();
		}
		aspectRatio = project.getAspectRatio();
		frameRate = project.getFrameRate();
		rotateType = project.getRotateType();
		backgroundMirror = project.isBackgroundMirror();
		duration = project.getDuration();
		videoVolume = project.getVideoVolume();
	}

	/**
	 * Puts this state into project, replacing its clips, music and stickers. Sources of the old
	 * clips are reused for the same files (no reopening on undo/redo) and the others released.
	 * Playback must be stopped first.
	 */
	public void restoreTo(ClipSequence project, Context context) throws ReflectiveOperationException {
		// Old sources are grouped by path, with each distinct object queued once, so clips that
		// shared one source offer it only once: old clips a.mp4(s1), a.mp4(s1), b.mp4(s2) give
		// {a:[s1], b:[s2]}.
		Map<String, LinkedList<MediaSource>> spare = new HashMap<>();
		for (MediaClip clip : project.getClips()) {
			MediaSource source = clip.getSource();
			if (!spare.containsKey(source.getPath())) {
				spare.put(source.getPath(), new LinkedList<MediaSource>());
			}
			if (!spare.get(source.getPath()).contains(source)) {
				spare.get(source.getPath()).add(source);
			}
		}
		project.getClips().clear();
		MediaClip prev = null;
		for (ClipState cs : clips) {
			// poll removes the source, so each one goes to at most one new clip; with the map
			// above, two saved a.mp4 clips get s1 and then a freshly built source.
			MediaSource source = spare.containsKey(cs.path) ? spare.get(cs.path).poll() : null;
			if (source == null) {
				// gpu is tested before cpu; when neither flag is set, a plain MediaSource is
				// built.
				source = cs.gpu ? new GpuSource() : cs.cpu ? new CpuSource() : new MediaSource();
				source.setPath(cs.path);
			}
			MediaClip clip = new MediaClip(source, cs.startFrame, cs.endFrame);
			clip.setSpeed(cs.speed);
			clip.setRotate(cs.rotate);
			clip.setMirror(cs.mirror);
			clip.setFlip(cs.flip);
			clip.setRotateX(cs.rotateX);
			clip.setRotateY(cs.rotateY);
			clip.setRotateZ(cs.rotateZ);
			clip.setScale(cs.scale);
			ClipParams p = clip.getClipParams();
			p.setBrightness(cs.adjust[0]);
			p.setContrast(cs.adjust[1]);
			p.setSaturation(cs.adjust[2]);
			p.setExposure(cs.adjust[3]);
			p.setWhiteBalance(cs.adjust[4]);
			p.setSharpen(cs.adjust[5]);
			p.setVignette(cs.adjust[6]);
			p.setFilterType(cs.filterType);
			project.addClip(clip);
			// The first restored clip never gets a transition; for a later clip, one Transition
			// object is shared with the clip before it and set on prev only after addClip has
			// placed the new clip.
			if (prev != null && cs.transType != null && cs.transType != Transition.TransType.NONE) {
				Transition transition = new Transition(cs.transType);
				transition.setIconFileName(cs.transIcon);
				clip.setTransition(transition);
				prev.setTransition(transition, project.getProjectTimeline());
			}
			AnimBuilder anim = AnimBuilder.createBuilder(cs.anim);
			if (anim != null) {
				anim.apply(clip);
				clip.setAnimBuilder(anim);
			}
			prev = clip;
		}
		// Any source not polled belongs to no new clip and is released here; in the example, s2 is
		// released when no saved clip uses b.mp4.
		for (LinkedList<MediaSource> unused : spare.values()) {
			for (MediaSource source : unused) {
				source.release();
			}
		}

		// Music sources are never reused: every old one is released and each saved track gets a
		// new AudioEffect.
		for (ClipGroup group : project.getAudioGroups()) {
			for (Clip clip : group.getClips()) {
				clip.getSource().release();
			}
		}
		project.getAudioGroups().clear();
		for (AudioState as : audios) {
			AudioEffect effect = new AudioEffect();
			effect.setPath(as.path);
			ClipGroup group = new ClipGroup(new Clip(effect, as.clipStart, as.clipEnd), as.groupStart, as.groupEnd);
			MusicRes res = new MusicRes();
			res.setContext(context);
			res.setMusicName(as.musicName);
			res.setMusicAuthor(as.musicAuthor);
			res.setMusicNativePath(as.path);
			res.setStartTime(as.clipStart);
			res.setEndTime(as.clipEnd);
			res.setMusicTotalTime(as.musicTotalTime);
			res.setMusicWidth(as.musicWidth);
			res.setmValidWidthScale(as.validWidthScale);
			group.setMusicRes(res);
			project.addAudioPart(group);
		}

		for (VideoSticker sticker : project.getStickers()) {
			sticker.release();
		}
		project.getStickers().clear();
		for (StickerState ss : stickers) {
			// The saved class needs a public constructor taking a Context; a missing class or
			// constructor throws the ReflectiveOperationException declared by restoreTo, after the
			// clips and music have already been replaced.
			TouchVideoSticker sticker = (TouchVideoSticker) Class.forName(ss.className)
					.getConstructor(Context.class).newInstance(context);
			sticker.restoreFromMemento(ss.memento);
			project.getStickers().add(sticker);
		}

		project.getEffects().clear();
		if (effects != null) {
			for (EffectState es : effects) {
				project.getEffects().add(new Effect(es.type, es.start, es.end));
			}
		}

		// The instanceof test also skips a null background.
		if (background instanceof BackgroundMemento) {
			BackgroundRes res = ((BackgroundMemento) background).createBackgroundRes();
			res.setContext(context);
			res.restoreFromMemento(background);
			project.setBackgroundRes(res);
		}
		project.setAspectRatio(aspectRatio);
		project.setFrameRate(frameRate);
		project.setRotateType(rotateType);
		project.setBackgroundMirror(backgroundMirror);
		// Skipped for older drafts, so the project then keeps its current volume.
		if (videoVolume != null) {
			project.setVideoVolume(videoVolume);
		}
		// Called last, after every collection and canvas setting is in place.
		project.prepare();
	}

	/**
	 * Source file of the first clip (the draft thumbnail), or null without clips.
	 */
	public String firstVideoPath() {
		return clips.isEmpty() ? null : clips.get(0).path;
	}

	/**
	 * True while every clip and music file still exists.
	 */
	public boolean checkValid() {
		for (ClipState cs : clips) {
			// A clip with a null path counts as missing.
			if (cs.path == null || !new File(cs.path).exists()) {
				return false;
			}
		}
		for (AudioState as : audios) {
			if (as.path == null || !new File(as.path).exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Length of the project in ms when it was saved.
	 */
	public long getDuration() {
		return duration;
	}
}
