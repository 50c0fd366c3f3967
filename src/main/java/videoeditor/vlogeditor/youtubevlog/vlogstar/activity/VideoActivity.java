package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.VideoPlayView;

public class VideoActivity extends FragmentActivityTemplate {
    private VideoPlayView playView;

    public VideoPlayView getPlayView() {
        return playView;
    }
}
