/*
 * Exposes the current user's stored profile, flags, playback and paging values through one object
 * that forwards each call to a shared settings instance. Each method that calls the delegate,
 * except getVersion, first checks that it is non-null and otherwise returns a fixed fallback. The
 * fallback is null for objects, true for isEnabled and isShown, false for the other booleans, and
 * -1 or 0 for numbers depending on the method. Most setters and a few getters are synchronized on
 * this proxy, which orders calls through one instance but not through different instances. isReady
 * is the only method that combines several delegated values.
 */
package com.galmeto.kkcommon;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.ChannelItem;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.UserInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to user profile from a centralized configuration set.
 *
 */
public class UserProfileProxy {
	/**
	 * Taken from CommonSettings.getInstance() when the proxy is constructed and kept; protected,
	 * so a subclass can replace it. A null value turns every forwarding method except getVersion
	 * into a no-op or fallback.
	 */
	protected CommonSettings delegate = CommonSettings.getInstance();
	@SuppressWarnings("unused")
	private static final String TAG = UserProfileProxy.class.getSimpleName();
	
    /**
     * Setters like this lock the proxy instance, not the delegate, so writes that bypass the proxy
     * are not ordered with these.
     */
    public synchronized void setUserId(long userId) {
    	if (delegate != null)
    		delegate.setUserId(userId);
    }

    /**
     * The account a guest logs in with again: a guest login (login type -1) keeps its account in
     * the same stored slot as the other logins.
     */
    public String getGuestAccount() {
    	// Reads the same delegate value as getAccount; null when there is no delegate.
    	if (delegate != null)
    		return delegate.getAccount();
		else
			return null;
    }

    /**
     * -1 is the fallback for this and the other numeric profile getters here, such as gender, age,
     * level and coins, when the delegate is null.
     */
    public long getUserId() {
    	if (delegate != null)
    		return delegate.getUserId();
		else
			return -1;
    }
    
    public int getGender() {
    	if (delegate != null)
    		return delegate.getGender();
		else
			return -1;
    }
    
    public synchronized void setGender(int gender) {
    	if (delegate != null)
    		delegate.setGender(gender);
    }
    
    public int getAge() {
    	if (delegate != null)
    		return delegate.getAge();
		else
			return -1;
    }

    public int getLevel() {
    	if (delegate != null)
    		return delegate.getLevel();
		else
			return -1;
    }

    public int getCoins() {
    	if (delegate != null)
    		return delegate.getCoins();
		else
			return -1; 
    }

    /**
     * String getters fall back to null, so a missing delegate shows as no nickname, avatar, photo
     * or signature rather than an empty string.
     */
    public String getNickname() {
    	if (delegate != null)
    		return delegate.getNickname();
		else
			return null;
    }
    
    public String getAvatarUrl() {
    	if (delegate != null)
    		return delegate.getAvatarUrl();
		else
			return null;
    }
    
    public String getPhotoUrl() {
    	if (delegate != null)
    		return delegate.getPhotoUrl();
		else
			return null;
    }

    public synchronized void setNickname(String nickname) {
    	if (delegate != null)
    		delegate.setNickname(nickname);
    }

    public String getSignature() {
    	if (delegate != null)
    		return delegate.getSignature();
		else
			return null;
    }
    
    public synchronized void setAvatarUrl(String url) {
    	if (delegate != null)
    		delegate.setAvatarUrl(url);
    }
    
    /**
     * Boolean getters fall back to false, so a null delegate reads as not VIP, not following and
     * not blocked.
     */
    public boolean isVip() {
    	if (delegate != null)
    		return delegate.isVip();
		else
			return false;
    }

    public boolean isFollowing(long userId) {
    	if (delegate != null)
    		return delegate.isFollowing(userId);
		else
			return false;
    }
    
    public synchronized void setPhotoUrl(String value) {
    	if (delegate != null)
    		delegate.setPhotoUrl(value);
    }
    
    public synchronized void setSignature(String value) {
    	if (delegate != null)
    		delegate.setSignature(value);
    }
    
	public synchronized void setLevel(int preLevel) {
		if (delegate != null)
			delegate.setLevel(preLevel);
	}

	/**
	 * Returns -1 without a delegate, while setFollowerCount then does nothing.
	 */
	public int getFollowerCount() {
		if (delegate != null)
			return delegate.getFollowerCount();
		else
			return -1;
	}
	
	/**
	 * The builder object itself is handed on; the proxy does not turn it into a string first.
	 */
	public synchronized void setFollowIds(StringBuilder sb) {
		if (delegate != null)
			delegate.setFollowIds(sb);
	}

	public boolean isBlocked(long id) {
		if (delegate != null)
			return delegate.isBlocked(id);
		else
			return false;
	}
	
	public String getCountry() {
		if (delegate != null)
			return delegate.getCountry();
		else
			return null;
	}
	
	/**
	 * Returns whatever list the delegate gives, without copying here, or null when there is no
	 * delegate.
	 */
	public ArrayList<Photo> getFriends() {
		if (delegate != null)
			return delegate.getFriends();
		else
			return null;
	}
	
	/**
	 * Unlike setFriends, addFriend is not synchronized, so it can run at the same time as the
	 * synchronized setters on this proxy.
	 */
	public void addFriend(Photo item) {
		if (delegate != null)
			delegate.addFriend(item);
	}
	    
	public synchronized void setFriends(ArrayList<Photo> friends) {
		if (delegate != null)
			delegate.setFriends(friends);
	}
	
	public synchronized void setAge(int age) {
		if (delegate != null)
			delegate.setAge(age);
	}
	
	public PhotoAlbum getWallet() {
		if (delegate != null)
			return delegate.getWallet();
		else
			return null;
	}
	
	public synchronized void setCoinsValue(long coinsBalance) {
		if (delegate != null)
			delegate.setCoinsValue(coinsBalance);
	}
	
	public synchronized void setFollowerCount(int count) {
		if (delegate != null)
			delegate.setFollowerCount(count);
	}
	
	public synchronized void setCount(int count) {
		if (delegate != null)
			delegate.setCount(count);
	}
	
	/**
	 * Whatever adding means is done by the delegate; this proxy holds no count of its own.
	 */
	public void addCount(int count) {
		if (delegate != null)
			delegate.addCount(count);
	}
	
	public synchronized void setConfig(UserInfo2 userInfo2) {
		if (delegate != null)
			delegate.setConfig(userInfo2);
	}

	public void setProfile(PhotoAlbum photoAlbum) {
		if (delegate != null)
			delegate.setProfile(photoAlbum);
	}

	/**
	 * Falls back to true rather than false, so a missing delegate counts as enabled; isReady
	 * starts from this value.
	 */
	public boolean isEnabled() {
		if (delegate != null)
			return delegate.isEnabled();
		else
			return true;
	}

	/**
	 * Readiness starts from isEnabled and is forced to true by a zero or -1 timestamp or an empty
	 * remark. Example: enabled false, timestamp 1500, remark "x" gives false; the same with remark
	 * "" gives true. With a null delegate the timestamp fallback -1 already makes it true.
	 */
	public boolean isReady() {
		boolean is = isEnabled();
		// getTimestamp is called twice here; -1 is also its fallback for a null delegate.
		if (getTimestamp() == 0 || getTimestamp() == -1)
			is = true;
		
		// TextUtils.isEmpty counts null as empty, so a null remark also forces true.
		if (TextUtils.isEmpty(getRemark()))
			is = true;
		
		return is;
	}

	/**
	 * Like isEnabled, falls back to true when the delegate is null.
	 */
	public boolean isShown() {
		if (delegate != null)
			return delegate.isShown();
		else
			return true;
	}

	public synchronized void setState(int state) {
		if (delegate != null)
			delegate.setState(state);
	}

	/**
	 * -1 is the fallback state for a missing delegate.
	 */
	public int getState() {
		if (delegate != null)
			return delegate.getState();
		else
			return -1;
	}

	public synchronized void setFlagA(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagA(isEnabled);
	}

	public synchronized void setFlagB(boolean isSelected) {
		if (delegate != null)
			delegate.setFlagB(isSelected);
	}

	public void setFlagC(boolean isSelected) {
		if (delegate != null)
			delegate.setFlagC(isSelected);
	}

	public boolean isFlagA() {
		if (delegate != null)
			return delegate.isFlagA();
		else
			return false;
	}
	
	public boolean isFlagB() {
		if (delegate != null)
			return delegate.isFlagB();
		else
			return false;
	}

	public boolean isFlagC() {
		if (delegate != null)
			return delegate.isFlagC();
		else
			return false;
	}
	
	public boolean isFlagD() {
		if (delegate != null)
			return delegate.isFlagD();
		else
			return false;
	}
	
	public boolean isFlagE() {
		if (delegate != null)
			return delegate.isFlagE();
		else
			return false;
	}
	
	public boolean isFlagF() {
		if (delegate != null)
			return delegate.isFlagF();
		else
			return false;
	}
	
	/**
	 * All ten values are forwarded in one synchronized call, so two callers going through this
	 * proxy cannot interleave their settings.
	 */
	public synchronized void updateSettings(boolean isOn, boolean isVoiceOn, boolean isVibrationOn, int startTime1, int endTime1, int startTime2, int endTime2, boolean flagF, boolean flagG, boolean flagH) {
		if (delegate != null)
			delegate.updateSettings(isOn, isVoiceOn, isVibrationOn, startTime1, endTime1, startTime2, endTime2, flagF, flagG, flagH);
	}
	
	/**
	 * Forwards the five playback values in one call under the proxy's lock.
	 */
	public synchronized void setPlayback(boolean isNotEmpty, int mode, int quality, int frameRate, int maskType) {
		if (delegate != null)
			delegate.setPlayback(isNotEmpty, mode, quality, frameRate, maskType);
	}

	public boolean isFlagG() {
		if (delegate != null)
			return delegate.isFlagG();
		else
			return false;
	}

	public boolean isFlagH() {
		if (delegate != null)
			return delegate.isFlagH();
		else
			return false;
	}

	public boolean isFlagI() {
		if (delegate != null)
			return delegate.isFlagI();
		else
			return false;
	}

	public boolean isFlagJ() {
		if (delegate != null)
			return delegate.isFlagJ();
		else
			return false;
	}
	
	public boolean isFlagK() {
		if (delegate != null)
			return delegate.isFlagK();
		else
			return false;
	}

	/**
	 * getMode, getQuality, getRate and getBitrate each fall back to -1.
	 */
	public int getMode() {
		if (delegate != null)
			return delegate.getMode();
		else
			return -1;
	}

	public int getQuality() {
		if (delegate != null)
			return delegate.getQuality();
		else
			return -1;
	}
	
	public int getRate() {
		if (delegate != null)
			return delegate.getRate();
		else
			return -1;
	}
	
	public int getBitrate() {
		if (delegate != null)
			return delegate.getBitrate();
		else
			return -1;
	}

	/**
	 * Not synchronized, so it may run while a synchronized setPlayback on the same proxy is in
	 * progress.
	 */
	public void resetPlayback() {
		if (delegate != null)
			delegate.resetPlayback();
	}

	public boolean isFlagL() {
		if (delegate != null)
			return delegate.isFlagL();
		else
			return false;
	}

	public synchronized void setFlagD(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagD(isEnabled);
	}

	public boolean isFlagM() {
		if (delegate != null)
			return delegate.isFlagM();
		else
			return false;
	}

	public void setFlagE(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagE(isEnabled);
	}

	public void setFlagF(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagF(isEnabled);
	}
	
	public String getTitle() {
		if (delegate != null)
			return delegate.getTitle();
		else
			return null;
	}

	public String getDescription() {
		if (delegate != null)
			return delegate.getDescription();
		else
			return null;
	}

	public synchronized void setTitle(String title) {
		if (delegate != null)
			delegate.setTitle(title);
	}

	public void setDescription(String description) {
		if (delegate != null)
			delegate.setDescription(description);
	}

	/**
	 * The token is written under the lock and read back by getToken, which is also synchronized on
	 * this proxy.
	 */
	public synchronized void setToken(String token) {
		if (delegate != null)
			delegate.setToken(token);
	}

	public synchronized void setFlagG(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagG(isEnabled);
	}

	public boolean isFlagN() {
		if (delegate != null)
			return delegate.isFlagN();
		else
			return false;
	}

	public synchronized void setFlagH(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagH(isEnabled);
	}

	public String getCode() {
		if (delegate != null)
			return delegate.getCode();
		else
			return null;
	}

	/**
	 * updateEntry and saveEntry take the same name, address and port arguments and both forward
	 * them unchanged.
	 */
	public synchronized void updateEntry(String name, String address, int port) {
		if (delegate != null)
			delegate.updateEntry(name, address, port);
	}

	public String getExtra() {
		if (delegate != null)
			return delegate.getExtra();
		else
			return null;
	}

	public synchronized void setFlagI(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagI(isEnabled);
	}
	
	public boolean isFlagO() {
		if (delegate != null)
			return delegate.isFlagO();
		else
			return false;
	}

	/**
	 * Like the other string setters, passes null through to the delegate unchanged.
	 */
	public synchronized void setKey(String key) {
		if (delegate != null)
			delegate.setKey(key);
	}

	public void setFlagJ(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagJ(isEnabled);
	}

	public synchronized void saveEntry(String name, String address, int port) {
		if (delegate != null)
			delegate.saveEntry(name, address, port);
	}

	public String getName() {
		if (delegate != null)
			return delegate.getName();
		else
			return null;
	}

	public String getUrl() {
		if (delegate != null)
			return delegate.getUrl();
		else
			return null;
	}

	public boolean isFlagP() {
		if (delegate != null)
			return delegate.isFlagP();
		else
			return false;
	}

	public synchronized void setFlagK(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagK(isEnabled);
	}
	
	public boolean isFlagQ() {
		if (delegate != null)
			return delegate.isFlagQ();
		else
			return false;
	}
	
	public synchronized void setFlagL(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagL(isEnabled);
	}
	
	public boolean isFlagR() {
		if (delegate != null)
			return delegate.isFlagR();
		else
			return false;
	}

	public synchronized void setFlagM(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagM(isEnabled);
	}

	public boolean isFlagS() {
		if (delegate != null)
			return delegate.isFlagS();
		else
			return false;
	}
	
	public synchronized void setFlagN(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagN(isEnabled);
	}

	public synchronized void setFlagO(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagO(isEnabled);
	}
	
	public synchronized void setFlagP(boolean isEnabled) {
		if (delegate != null)
			delegate.setFlagP(isEnabled);
	}
	
	public boolean isFlagT() {
		if (delegate != null)
			return delegate.isFlagT();
		else
			return false;
	}

	public boolean isFlagU() {
		if (delegate != null)
			return delegate.isFlagU();
		else
			return false;
	}
	
	/**
	 * Like setFlagC, setFlagE, setFlagF, setFlagJ and setFlagW, this setter is not synchronized.
	 */
	public void setFlagQ(boolean isSent) {
		if (delegate != null)
			delegate.setFlagQ(isSent);
	}

	public synchronized void setFlagR(boolean isOffline) {
		if (delegate != null)
			delegate.setFlagR(isOffline);
	}

	public boolean isFlagV() {
		if (delegate != null)
			return delegate.isFlagV();
		else
			return false;
	}

	/**
	 * One of the few getters synchronized on this proxy, so it waits for any synchronized setter
	 * running on it.
	 */
	public synchronized String getToken() {
		if (delegate != null)
			return delegate.getToken();
		else
			return null;
	}

	/**
	 * Forwards to the delegate's clearSession; this proxy keeps no state of its own to clear.
	 */
	public synchronized void clearSession() {
		if (delegate != null)
			delegate.clearSession();
	}

	public synchronized void setSecret(String id) {
		if (delegate != null)
			delegate.setSecret(id);
	}

	public String getSecret() {
		if (delegate != null)
			return delegate.getSecret();
		else
			return null;
	}

	public int getVersion() {
		return delegate.getVersion();
	}

	/**
	 * Numeric getters from here on fall back to -1, except getCount, getDefaultCount,
	 * getRetryCount, getPriority, getWeight and getTotal, which fall back to 0.
	 */
	public int getLastId() {
		if (delegate != null)
			return delegate.getLastId();
		else
			return -1;
	}

	public String getLastName() {
		if (delegate != null) {
			return delegate.getLastName();
		} else {
			return null;
		}
	}

	/**
	 * setRank and getRank both reach the delegate; getRankName falls back to null instead of -1.
	 */
	public synchronized void setRank(int rank) {
		if (delegate != null) {
			delegate.setRank(rank);
		}
	}

	public int getRank() {
		if (delegate != null) {
			return delegate.getRank();
		} else {
			return -1;
		}
	}

	public String getRankName() {
		if (delegate != null) {
			return delegate.getRankName();
		} else {
			return null;
		}

	}

	public synchronized void setAlias(String alias) {
		if (delegate != null) {
			delegate.setAlias(alias);
		}
	}

	public int getScore() {
		if (delegate != null) {
			return delegate.getScore();
		} else {
			return -1;
		}
	}

	public synchronized void setType(int type) {
		if (delegate != null) {
			delegate.setType(type);
		}
	}

	public String getTypeName() {
		if (delegate != null) {
			return delegate.getTypeName();
		} else {
			return null;
		}
	}

	public synchronized void setIcon(String url) {
		if (delegate != null) {
			delegate.setIcon(url);
		}
	}

	public String getIconUrl() {
		if (delegate != null) {
			return delegate.getIconUrl();
		} else {
			return null;
		}
	}

	public synchronized void setBadge(String url) {
		if (delegate != null) {
			delegate.setBadge(url);
		}
	}

	public String getBadge() {
		if (delegate != null) {
			return delegate.getBadge();
		} else {
			return null;
		}
	}

	public synchronized void setBanner(String url) {
		if (delegate != null) {
			delegate.setBanner(url);
		}
	}

	public String getBannerUrl() {
		if (delegate != null) {
			return delegate.getBannerUrl();
		} else {
			return null;
		}
	}

	/**
	 * Both values go to the delegate in one call under the proxy's lock.
	 */
	public synchronized void setPair(String first, int second) {
		if (delegate != null) {
			delegate.setPair(first, second);
		}
	}

	public synchronized void setFlagS(boolean isOpenMode) {
		if (delegate != null) {
			delegate.setFlagS(isOpenMode);
		}
	}

	public boolean isFlagW() {
		if (delegate != null) {
			return delegate.isFlagW();
		} else {
			return false;
		}
	}

	public synchronized void setFlagT(boolean isAudienceMode) {
		if (delegate != null) {
			delegate.setFlagT(isAudienceMode);
		}
	}

	public boolean isFlagX() {
		if (delegate != null) {
			return delegate.isFlagX();
		} else {
			return false;
		}
	}

	public synchronized void setFlagU(boolean isDefaultMode) {
		if (delegate != null) {
			delegate.setFlagU(isDefaultMode);
		}
	}

	public int getLevelCount() {
		if (delegate != null) {
			return delegate.getLevelCount();
		} else {
			return -1;
		}

	}

	/**
	 * Its -1 fallback matters to isReady, which treats -1 like 0 and reports ready.
	 */
	public long getTimestamp() {
		if (delegate != null) {
			return delegate.getTimestamp();
		} else {
			return -1;
		}
	}

	/**
	 * Returns -1 with no delegate, the same fallback as getTimestamp.
	 */
	public long getExpireTime() {
		if (delegate != null) {
			return delegate.getExpireTime();
		} else {
			return -1;
		}
	}

	public synchronized void setRemark(String value) {
		if (delegate != null) {
			delegate.setRemark(value);
		}
	}

	/**
	 * Synchronized like getToken; isReady calls it and so briefly takes this proxy's lock.
	 */
	public synchronized String getRemark() {
		if (delegate != null) {
			return delegate.getRemark();
		} else {
			return null;
		}
	}

	public int getIndex() {
		if (delegate != null) {
			return delegate.getIndex();
		} else {
			return -1;
		}
	}

	/**
	 * setPageSize and setPageIndex are separate synchronized calls, so another thread can run
	 * between them.
	 */
	public synchronized void setPageSize(int pageSize) {
		if (delegate != null) {
			delegate.setPageSize(pageSize);
		}
	}

	public synchronized void setPageIndex(int pageIndex) {
		if (delegate != null) {
			delegate.setPageIndex(pageIndex);
		}
	}

	public int getPageCount() {
		if (delegate != null) {
			return delegate.getPageCount();
		} else {
			return -1;
		}
	}

	public String getAddress() {
		if (delegate != null) {
			return delegate.getAddress();
		} else {
			return null;
		}
	}

	/**
	 * The list reference is passed on as given, with no copy made by the proxy.
	 */
	public synchronized void setItems(List<ChannelItem> items) {
		if (delegate != null) {
			delegate.setItems(items);
		}
	}

	public synchronized void setFlagV(boolean isEnabled) {
		if (delegate != null) {
			delegate.setFlagV(isEnabled);
		}
	}

	/**
	 * Returns the delegate's list as is, or null; setTag and clearTags change tags only through
	 * the delegate.
	 */
	public List<String> getTags() {
		if (delegate != null) {
			return delegate.getTags();
		} else {
			return null;
		}
	}

	public synchronized void setTag(String tag) {
		if (delegate != null) {
			delegate.setTag(tag);
		}
	}

	public void clearTags() {
		if (delegate != null) {
			delegate.clearTags();
		}
	}

	public void setOffset(int offset) {
		if (delegate != null) {
			delegate.setOffset(offset);
		}
	}

	/**
	 * Forwards the reset to the delegate; this proxy has no instance fields besides the delegate,
	 * so nothing else is reset here.
	 */
	public void reset() {
		if (delegate != null) {
			delegate.reset();
		}
	}

	/**
	 * Falls back to 0, not -1, when the delegate is null.
	 */
	public int getCount() {
		if (delegate != null) {
			return delegate.getCount();
		} else {
			return 0;
		}
	}

	public void setLimit(int limit) {
		if (delegate != null) {
			delegate.setLimit(limit);
		}
	}

	/**
	 * Takes a boxed Boolean, so null can be passed through to the delegate unchanged.
	 */
	public void setOptional(Boolean optional) {
		if (delegate != null) {
			delegate.setOptional(optional);
		}
	}

	/**
	 * Returns the value from the delegate, or 0 when no delegate exists.
	 */
	public int getDefaultCount() {
		if (delegate != null) {
			return delegate.getDefaultCount();
		}
		return 0;
	}

	/**
	 * Index and value go to the delegate as given; the proxy checks no range for the index.
	 */
	public void setIndexedFlag(int index, boolean isEnabled) {
		if (delegate != null) {
			delegate.setIndexedFlag(index, isEnabled);
		}
	}

	public void setExpiry(long timeout) {
		if (delegate != null) {
			delegate.setExpiry(timeout);
		}
	}

	/**
	 * Same delegate call as getGuestAccount, so both return the same stored account.
	 */
	public String getAccount() {
		if (delegate != null) {
			return delegate.getAccount();
		} else {
			return null;
		}
	}

	/**
	 * The four account setters below are not synchronized, unlike most other setters here.
	 */
	public void setAccountName(String value) {
		if (delegate != null) {
			delegate.setAccountName(value);
		}
	}

	public void setAccountToken(String value) {
		if (delegate != null) {
			delegate.setAccountToken(value);
		}
	}

	public void setAccountKey(String value) {
		if (delegate != null) {
			delegate.setAccountKey(value);
		}
	}

	public void setAccountSecret(String value) {
		if (delegate != null) {
			delegate.setAccountSecret(value);
		}
	}

	public void setMaxCount(int count) {
		if (delegate != null) {
			delegate.setMaxCount(count);
		}
	}

	public void setMinCount(int count) {
		if (delegate != null) {
			delegate.setMinCount(count);
		}
	}

	public boolean isFlagY() {
		if (delegate != null) {
			return delegate.isFlagY();
		} else {
			return false;
		}
	}

	public void setFlagW(boolean status) {
		if (delegate != null) {
			delegate.setFlagW(status);
		}
	}

	/**
	 * setTimeout takes an int while setExpiry takes a long; both are forwarded unchanged.
	 */
	public void setTimeout(int timeout) {
		if (delegate != null) {
			delegate.setTimeout(timeout);
		}
	}

	public int getRetryCount() {
		if (delegate != null) {
			return delegate.getRetryCount();
		} else {
			return 0;
		}
	}

	public void setRetryLimit(int limit) {
		if (delegate != null) {
			delegate.setRetryLimit(limit);
		}
	}

	public int getPriority() {
		if (delegate != null) {
			return delegate.getPriority();
		} else {
			return 0;
		}
	}

	public void setPriorityLevel(int level) {
		if (delegate != null) {
			delegate.setPriorityLevel(level);
		}
	}

	public int getWeight() {
		if (delegate != null) {
			return delegate.getWeight();
		} else {
			return 0;
		}
	}

	public void setDuration(long duration) {
		if (delegate != null) {
			delegate.setDuration(duration);
		}
	}

	/**
	 * Total falls back to 0, so a missing delegate reads as an empty total rather than an unknown
	 * one.
	 */
	public long getTotal() {
		if (delegate != null) {
			return delegate.getTotal();
		} else {
			return 0;
		}
	}
}
