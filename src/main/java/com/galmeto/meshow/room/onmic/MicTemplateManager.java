/*
 * Keeps the on-mic layout templates, each a set of rectangular regions with a z depth, and tracks
 * which template is current. load submits a MicTemplateRequest through TaskRegistry, and the
 * parsed result goes to onParsed. onParsed sorts each template's regions, applies any registered
 * modifier and stores each template by id. It then marks the state done, selects the current
 * template and runs queued DelayedTasks. requestRegion answers from the current template at once
 * when it can, and otherwise queues a task for the next successful parse; reset clears the current
 * selection and the queue.
 */
package com.galmeto.meshow.room.onmic;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.meshow.room.onmic.req.MicTemplateParser;
import com.galmeto.meshow.room.onmic.req.MicTemplateRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MicTemplateManager
{

	/**
	 * Region 0 spans dx 0 to 100 and dy 0 to 100 with z 0, and the small regions carry z 10, so
	 * after sortRegion they come before it.
	 */
	static String TEMPLATE_10403_JSON ="{\"id\":10403,\"pw\":4,\"ph\":3,\"regions\":[{\"posid\":0,\"dx\":0,\"dy\":0,\"dw\":100,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":1},"
			+ "{\"posid\":1,\"dx\":75,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},"
			+ "{\"posid\":2,\"dx\":51,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},"
			+ "{\"posid\":3,\"dx\":27,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},"
			+ "{\"posid\":4,\"dx\":3,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},"
			+ "{\"posid\":5,\"dx\":75,\"dy\":52,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},"
			+ "{\"posid\":6,\"dx\":51,\"dy\":52,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0}]}";

	static String TEMPLATE_20403_JSON ="{\"id\":20403,\"pw\":4,\"ph\":3,\"regions\":[{\"posid\":0,\"dx\":0,\"dy\":0,\"dw\":50,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":1},"
			+ "{\"posid\":1,\"dx\":50,\"dy\":0,\"dw\":50,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":1},"
			+ "{\"posid\":2,\"dx\":75,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},"
			+ "{\"posid\":3,\"dx\":51,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},"
			+ "{\"posid\":4,\"dx\":27,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},"
			+ "{\"posid\":5,\"dx\":3,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},"
			+ "{\"posid\":6,\"dx\":75,\"dy\":52,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0}]}";

	static String TEMPLATE_50403_JSON = "{\"id\":50403,\"pw\":4,\"ph\":3,\"regions\":[{\"posid\":0,\"dx\":0,\"dy\":0,\"dw\":50,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":0},"
			+ "{\"posid\":1,\"dx\":50,\"dy\":0,\"dw\":50,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":0},"
			+ "{\"posid\":2,\"dx\":32,\"dy\":0,\"dw\":36,\"dh\":36,\"zd\":10,\"alph\":1.0,\"fit\":0}]}";

	static String TEMPLATE_30916_JSON = "{\"id\":30916,\"pw\":9,\"ph\":16,\"regions\":[{\"posid\":0,\"dx\":0,\"dy\":0,\"dw\":100,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0},"
			+ "{\"posid\":1,\"dx\":66,\"dy\":64,\"dw\":32,\"dh\":18,\"zd\":10,\"alph\":1.0,\"fit\":0,\"userInfo\":1},"
			+ "{\"posid\":2,\"dx\":66,\"dy\":44,\"dw\":32,\"dh\":18,\"zd\":10,\"alph\":1.0,\"fit\":0,\"userInfo\":1},"
			+ "{\"posid\":3,\"dx\":66,\"dy\":24,\"dw\":32,\"dh\":18,\"zd\":10,\"alph\":1.0,\"fit\":0,\"userInfo\":1}]}";


	/**
	 * The list inlines template 30916 with userInfo 2 (LV_AND_NAME) on its small regions, where
	 * TEMPLATE_30916_JSON uses 1; TEMPLATE_50403_JSON is not included.
	 */
	static String TEMPLATE_LIST_JSON = "{\"templates\":["
			+  TEMPLATE_10403_JSON +","
			+  TEMPLATE_20403_JSON +","
			+ "{\"id\":30916,\"pw\":9,\"ph\":16,\"regions\":[{\"posid\":0,\"dx\":0,\"dy\":0,\"dw\":100,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0},"
			+ "{\"posid\":1,\"dx\":66,\"dy\":64,\"dw\":32,\"dh\":18,\"zd\":10,\"alph\":1.0,\"fit\":0,\"userInfo\":2},"
			+ "{\"posid\":2,\"dx\":66,\"dy\":44,\"dw\":32,\"dh\":18,\"zd\":10,\"alph\":1.0,\"fit\":0,\"userInfo\":2},"
			+ "{\"posid\":3,\"dx\":66,\"dy\":24,\"dw\":32,\"dh\":18,\"zd\":10,\"alph\":1.0,\"fit\":0,\"userInfo\":2}]}"
			+ "]}";

	/**
	 * Filled from InstanceHolder on the first getInstance call.
	 */
	static MicTemplateManager instance;
	SparseArray<Template> templates = new SparseArray<Template>();

	/**
	 * Chosen from templates by applyCurrentTemplate; it stays null until both a template id and
	 * loaded templates are present.
	 */
	Template currentTemplate;

	public Template getTemplate(int id)
	{
		return templates.get(id);
	}

	/**
	 * Returns null when no template is current; otherwise returns every region whose edges enclose
	 * the point, in sorted order, so regions with higher z come first.
	 */
	public ArrayList<Region> findRegionsAt(int x, int y)
	{
		if(currentTemplate == null)
			return null;
		ArrayList<Region> result = new ArrayList<Region>();
		for(Region region : currentTemplate.regions)
		{
			if(region.contains(x,y))
			{
				result.add(region);
			}
		}
		return result;
	}

	public void addTemplate(Template template)
	{
		// Sorting comes before the modifier, and put replaces any template already stored under
		// the same id, so reloading adds no duplicate entries.
		template.sortRegion();
		TemplateModifierRegistry.TemplateModifier tm = modifierRegistry.getModifier(template.id);
		if(tm!= null)
		{
			tm.modify(template);
		}
		templates.put(template.id, template);
	}

	TemplateModifierRegistry modifierRegistry = new TemplateModifierRegistry();

	public static boolean isSpecialTemplateId(int id)
	{
		// These are the same two ids whose templates the constructor's modifier rewrites.
		return 30916 == id || 40916 == id;
	}

	public static class TemplateModifierRegistry
	{

		SparseArray<TemplateModifier> modifiers = new SparseArray<TemplateModifier>();

		public TemplateModifier getModifier(int id)
		{
			return modifiers.get(id);
		}

		/**
		 * Each id maps to exactly one modifier; registering an id again replaces the earlier
		 * modifier.
		 */
		public void registerModifier(TemplateModifier modifier, int ... ids)
		{
			for(int i = 0; i < ids.length; i ++)
			{
				modifiers.put(ids[i], modifier);
			}
		}

		interface TemplateModifier {
			Template modify(Template template);
		}
	}

	public boolean isCurrentSpecial()
	{
		return isSpecialTemplateId(currentTemplateId);
	}


	private MicTemplateManager()
	{
		// Templates 30916 and 40916 get pw 11 and ph 20 in place of the values in the data, such
		// as the 9 by 16 in TEMPLATE_30916_JSON.
		modifierRegistry.registerModifier(new TemplateModifierRegistry.TemplateModifier() {
											  @Override
											  public Template modify(Template template) {
												  template.pw = 11;
												  template.ph = 20;
												  return template;
											  }
										  }
				, 30916, 40916);
	}

	public static MicTemplateManager getInstance()
	{
		// InstanceHolder builds the manager the first time it is touched, and the field keeps the
		// result for later calls.
		if (instance == null) {
			instance = InstanceHolder.instance;
		}
		return instance;
	}

	static class InstanceHolder
	{
		static MicTemplateManager instance = new MicTemplateManager();
	}

	public void reset()
	{
		// Only the selection and the queue are cleared; loaded templates, the cached parser and
		// state stay, so a later load reuses them.
		currentTemplateId = -1;
		currentTemplate = null;
		if(pendingCallbacks != null)
		{
			synchronized (MicTemplateManager.class) {
				pendingCallbacks.clear();
			}
			pendingCallbacks = null;
		}
	}

	public Template getCurrentTemplate()
	{
		return currentTemplate;
	}

	public void setCurrentTemplateId(int id)
	{
		this.currentTemplateId = id;
		applyCurrentTemplate();
	}

	private int currentTemplateId;

	private void applyCurrentTemplate()
	{
		// Nothing changes before templates are loaded or for ids of 0 or below; an id with no
		// stored template makes currentTemplate null.
		if(currentTemplateId > 0 && templates.size() > 0)
		{
			currentTemplate = getTemplate(currentTemplateId);
		}
	}

	List<DelayedTask> pendingCallbacks;

	/**
	 * Queued tasks are run and removed in onParsed after a successful parse.
	 */
	public void addPendingCallback(DelayedTask task)
	{
		if(pendingCallbacks == null)
			pendingCallbacks = new ArrayList<DelayedTask>();
		synchronized (MicTemplateManager.class)
		{
			pendingCallbacks.add(task);
		}
	}

	public int getLayoutType()
	{
		// Returns 2 only when the id divided by 10000 is 2: 20403 gives 2, while 10403 and 30916
		// give 1, as does having no current template.
		if (currentTemplate != null && currentTemplate.id / 10000 != 1 && currentTemplate.id / 10000 == 2) {
			return 2;
		}
		return 1;
	}








	@Keep
	public static class Template
	{
		public int id; 			//模板ID
		public int pw; 			//preview width
		public int ph; 			//preview height
		public List<Region> regions; //可修改的窗口

		public void sortRegion()
		{
			// Higher z sorts first: z 10 compared with z 0 gives -1, so the z 10 region is placed
			// before the z 0 one.
			Collections.sort(regions, new Comparator() {
				@Override
				public int compare(Object o1, Object o2)
				{
					return compareZOrder((Region) o1, (Region) o2);
				}

				public int compareZOrder(Region mc1, Region mc2)
				{
					int dz = mc1.z - mc2.z;
					return dz > 0? -1 : 1;
				}
			});
		}

	}

	public LoadState getState()
	{
		return state;
	}

	public enum LoadState
	{
		none,
		requesting,
		done

	}

	/**
	 * Becomes requesting when a request is sent, done after a parse that carries data, and none
	 * again on failure.
	 */
	LoadState state = LoadState.none;

	public void loadDefault()
	{
		load(null);
	}

	public void load(final LoadCallback callback)
	{
		// A cached parser is replayed with no new request, which re-adds its templates and calls
		// the callback again.
		if(parser != null)
		{
			onParsed(parser, callback);
		}
		else
		{
			// A request goes out only while no template is stored; otherwise load does nothing and
			// the callback is never called.
			if(templates.size() == 0)
			{
				state = LoadState.requesting;
				MicTemplateRequest recordRequest = createParseRequest(callback);
				TaskRegistry.getInstance().submit(recordRequest);
			}
		}
	}

	@NonNull
	private MicTemplateRequest createParseRequest(final LoadCallback callback) {
		return new MicTemplateRequest(new ResultCallback<MicTemplateParser>() {
					@Override
					public void onResult(MicTemplateParser micTemplateParser) throws Exception {
						onParsed(micTemplateParser, callback);
					}
				});
	}

	private void onParsed(MicTemplateParser parser, LoadCallback callback)
	{
		if(parser.isSuccess())
		{
			// A successful parse without tempBean changes nothing and calls neither callback, so
			// state stays as it was.
			if(parser.tempBean != null)
			{
				this.parser = parser;
				List<Template> templates = parser.tempBean.templates;
				for(int i = 0; i < templates.size(); i ++)
				{
					addTemplate(templates.get(i));
				}
				state = LoadState.done;
				applyCurrentTemplate();
				// notify all
				if(pendingCallbacks != null)
				{
					synchronized (MicTemplateManager.class)
					{
						// Iterating over a copy lets each task be removed from the live list
						// during the loop; the tasks run while the class lock is held.
						Iterator<DelayedTask> it = new ArrayList<DelayedTask>(pendingCallbacks).iterator();
						while (it.hasNext())
						{
							DelayedTask task = it.next();
							task.run();
							pendingCallbacks.remove(task);
						}
					}
				}
				if (callback != null)
				{
					callback.onSuccess();
				}
			}
		}
		else
		{
			state = LoadState.none;
			if (callback != null)
			{
				callback.onFailure();
			}
		}
	}

	/**
	 * Set by a successful parse and reused by load.
	 */
	private MicTemplateParser parser;

	@Keep
	public static class Region
	{
		@SerializedName("posid")
		public int pos; 			//位置ID
		@SerializedName("dx")
		public int x; 			//左侧
		@SerializedName("dy")
		public int y; 			//顶部
		@SerializedName("dw")
		public int w; 			//宽度
		@SerializedName("dh")
		public int h; 			//高度
		@SerializedName("zd")
		public int z; 			//深度，越大位置越高
		@SerializedName("userInfo")
		public int showInfoState;		//展示的内容, 1构成:用户名 + 关注按钮   2构成:lv + 用户名
		
		public static final int NAME_AND_FOLLOW = 1;
		public static final int LV_AND_NAME = 2;

		/**
		 * Edges are inclusive: a region at x 75 with width 22 contains every x from 75 to 97.
		 */
		public boolean contains(int x, int y) {
			return	(x >= this.x) && (x <= (this.x + w)) &&
					(y >= this.y) && (y <= (this.y + h));
		}
	}






	public void requestRegion(final int pos, final RegionCallback callback)
	{
		// Even once loading is done, a position with no region is queued rather than answered with
		// null, and waits for the next successful onParsed; the queued task can still deliver
		// null.
		if(state == LoadState.done)
		{
			Region region = findRegion(pos);
			if(region == null)
			{
				addPendingCallback(new DelayedTask() {
					@Override
					public void run() {
						callback.onRegion(findRegion(pos));
					}
				});
			} else {
				callback.onRegion(region);
			}
		}
		else
		{
			addPendingCallback(new DelayedTask() {
				@Override
				public void run() {
					callback.onRegion(findRegion(pos));
				}
			});
		}
	}

	@Nullable
	private Region findRegion(int pos) {
		try
		{
			for (int i = 0; i < currentTemplate.regions.size(); i++)
			{
				Region region = currentTemplate.regions.get(i);
				if (region.pos == pos)
				{
					return region;
				}
			}
		}
		catch (Exception e)
		{
			// currentTemplate may not be set yet
		}
		return null;
	}

	public interface LoadCallback
	{
		public void onSuccess();
		public void onFailure();
	}

	public interface RegionCallback
	{
		public void onRegion(Region region);
	}
}
