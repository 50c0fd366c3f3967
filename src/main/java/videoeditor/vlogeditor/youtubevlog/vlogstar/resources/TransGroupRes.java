/*
 * Groups several transitions behind one TransRes, with one member chosen as the current one
 * through setNowRes. The transition type, icons and icon paths all come from the current member.
 * Before any member is chosen they give NONE or null.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.resource.TransRes;

public class TransGroupRes extends TransRes {

	private List<TransRes> transResList = new ArrayList<TransRes>();
	
	private TransRes nowRes;
	
	public void addTransRes(TransRes res){
		this.transResList.add(res);
	}
	
	/**
	 * Throws for an index outside the list; the chosen member stays current until the next call.
	 */
	public void setNowRes(int index){
		this.nowRes = transResList.get(index);
	}
	
	public TransRes getNowRes(){
		return nowRes;
	}
	
	/**
	 * An index at or past the end gives null, but a negative index still throws from
	 * ArrayList.get.
	 */
	public TransRes getTransRes(int index){
		if(index < transResList.size()){
			return transResList.get(index);
		}
		return null;
	}
	
	public int getCount(){
		return this.transResList.size();
	}
	
	public int indexOf(TransRes res){
		return transResList.indexOf(res);
	}
	@Override
	public Transition.TransType getVideoTransType() {
		if(null != nowRes){
		return nowRes.getVideoTransType();
		}
		return Transition.TransType.NONE;
	}

	@Override
	public Bitmap getIconBitmap() {
		if(null != nowRes){
			return nowRes.getIconBitmap();
		}
		return null;
	}

	
	@Override
	public Bitmap getSelectedIcon() {
		if(null != nowRes){
			return nowRes.getSelectedIcon();
		}
		return null;
	}

	
	@Override
	public String getIconFileName() {
		if(null != nowRes){
			return nowRes.getIconFileName();
		}
		return null;
	}

	
	@Override
	public String getSelectedIconPath() {
		if(null != nowRes){
			return nowRes.getSelectedIconPath();
		}
		return null;
	}

	
	/**
	 * A group counts as equal to any TransRes that one of its members equals, so a list lookup for
	 * a member can find the group holding it.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof TransRes){
			for(TransRes res:transResList){
				if(res.equals(obj)){
					return true;
				}
			}
		}
		return false;
	}
	
	
}
