/*
 * Flattens a contact list into RecyclerView rows, putting a letter header before each run of
 * contacts whose pinyin shares a first letter. Header rows and contact rows bind through separate
 * view holders. setData records each header's row in a map, so getPosition can turn a side-bar
 * letter into a scroll target. Per-row text, badge, background and click handling come from a
 * ContactItemBehavior supplied by the owning screen. Data changes must happen on the main thread.
 */
package com.iflytek.phoneshow.friend;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.utility.StringUtils;
import com.iflytek.common.util.log.Logger;
import com.iflytek.phoneshow.module.display.model.Contacters;
import com.iflytek.phresanduser.R;
import com.iflytek.views.AlphabetView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<ContactData> datas;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Maps a first letter, kept in the case found in the data, or expandIndex to its row position;
	 * it is rebuilt on every setData.
	 */
	private Map<String, Integer> index = new HashMap<String, Integer>();
	private ContactItemBehavior provider;
	private String expandIndex;

	public ContactsAdapter(Context context, List<Contacters> datas, ContactItemBehavior provider, List<ContactData> prefixDatas,
						   String expandIndex) {
		this.context = context;
		this.provider = provider;
		layoutInflater = LayoutInflater.from(context);
		setData(datas, prefixDatas,expandIndex, false);
	}

	public void replaceData(List<Contacters> datas,List<ContactData> prefixDatas,String expandIndex) {
		setData(datas, prefixDatas, expandIndex,true);
	}
	/**
	 * 该函数必须在主线程运行
	 */
	private void setData(List<Contacters> datas, List<ContactData> prefixDatas, String expandIndex,boolean notify) {
		// Throws IllegalStateException off the main thread, since the row list is replaced under a
		// live RecyclerView.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("setData()必须在主线程运行");
		}
		String last = null;
		index.clear();
		this.expandIndex = expandIndex;
		// With no contacts and no prefix rows, datas becomes null and getItemCount reports 0.
		if (ArrayUtil.isEmpty(datas) && ArrayUtil.isEmpty(prefixDatas)) {
			this.datas = null;
			if(notify) {
				notifyDataSetChanged();
			}
			return;
		}

		int prefixDatasLen = ArrayUtil.size(prefixDatas);
		if(this.datas == null ) {
			// Capacity covers every contact, one header per AlphabetView letter and the prefix
			// rows; later calls clear and reuse the same list.
			int length =  datas.size()+AlphabetView.letters.length+prefixDatasLen;
			this.datas = new ArrayList<ContactData>(length);
		}
		else
		{
			this.datas.clear();
		}
		if(prefixDatasLen > 0) {
			this.datas.addAll(prefixDatas);
		}
		if(StringUtils.isNotEmpty(expandIndex))
		{
			// expandIndex maps to row 0, the first prefix row; a header with the same letter later
			// overwrites that entry.
			index.put(expandIndex,0);
		}
		// Headers follow runs, so one header per letter requires the list to be sorted by pinyin,
		// and a letter that reappears later points at its last run. Example with pinyin Li, Liu,
		// Wang and two prefix rows: rows are prefix 0 and 1, header L at 2, Li 3, Liu 4, header W
		// at 5, Wang 6, and index holds L to 2 and W to 5.
		for (Contacters contacters : datas) {

			// substring(0, 1) needs a non-empty pinyin on every contact; the key keeps its case,
			// so getPosition matches case-sensitively.
			String leading = contacters.pinyin.substring(0, 1);
			if (leading.equalsIgnoreCase(last) == false) {
				last = leading;
				index.put(leading, this.datas.size());
				ContactData index = new ContactData();
				index.type = ContactData.TYPE_CH;
				index.obj = leading;
				this.datas.add(index);
			}
			ContactData contactInfo = new ContactData();
			contactInfo.type = ContactData.TYPE_CONTACT;
			contactInfo.obj = contacters;
			this.datas.add(contactInfo);
		}
		if(notify) {
			notifyDataSetChanged();
		}
	}

	public int getPosition(String alphabet) {
		Integer value = index.get(alphabet);
		// Returns -1 for a letter with no row, which callers treat as no scroll.
		return value == null ? -1 : value;
	}

	@Override
	public int getItemViewType(int position) {
	  // With no data or an out-of-range position the type is -1, and onCreateViewHolder falls to
	  // its contact-row branch for it.
	  boolean correct = datas != null && position >= 0 && position < datas.size();
		return correct ? datas.get(position).type :-1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		RecyclerView.ViewHolder holder;
		if (type == ContactData.TYPE_CH) {
			View view = layoutInflater.inflate(R.layout.contacters_alpha_index, viewGroup, false);
			holder = new IndexAlphabetViewHolder(view);
		} else {
			View view = layoutInflater.inflate(R.layout.contacters_item, viewGroup, false);
			holder = new ContactViewHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ContactData data = ArrayUtil.get(datas,position);
		if(data != null) {
			// Both the holder class and the row type are checked; on a mismatch the error is
			// logged and the row is left unbound.
			if (holder instanceof IndexAlphabetViewHolder && data.type == ContactData.TYPE_CH) {
				IndexAlphabetViewHolder indexHolder = (IndexAlphabetViewHolder) holder;
				indexHolder.bindData((String) data.obj);
			} else if (holder instanceof ContactViewHolder && data.type == ContactData.TYPE_CONTACT) {
				ContactViewHolder contactHolder = (ContactViewHolder) holder;
				boolean showPhone = false;
				ContactData preData = ArrayUtil.get(datas,position-1);
				ContactData  nextData = ArrayUtil.get(datas,position+1);
				Contacters contact = (Contacters) data.obj;
				// 与相邻联系人同名时显示号码以便区分
				if(  preData == null || preData.type != ContactData.TYPE_CONTACT
						|| StringUtils.isEqual(((Contacters)preData.obj).name,contact.name) == false) {
						// Example: contacts both named Zhang Wei at rows 3 and 4 both show their
						// numbers, row 3 through its next row and row 4 through its previous one;
						// a header between them breaks the match.
						showPhone = nextData != null && nextData.type == ContactData.TYPE_CONTACT
								&& StringUtils.isEqual(((Contacters)nextData.obj).name,contact.name);
				} else {
						showPhone = true;
				}
				contactHolder.bindData(position, (Contacters) data.obj,data,showPhone, provider);
			} else {
				Logger.getDefaultLogger().error("contactdev","BUG: POSITION: "+position);
			}
		}
	}

	@Override
	public int getItemCount() {
		// Header rows count toward the total along with contacts.
		return ArrayUtil.size(datas);
	}

	public static final class IndexAlphabetViewHolder extends RecyclerView.ViewHolder {
		private TextView textView;

		public IndexAlphabetViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.text);
		}

		final public void bindData(String data) {
			textView.setText(data);
		}
	}

	/**
	 * 数据提供者
	 */
	public static interface ContactItemBehavior {
		String getText(int position, Contacters contacters,ContactData userData);

		boolean isRedPointVisible(int position, Contacters contacters,ContactData userData);

		Integer getItemBackground(int position, Contacters contacters,ContactData userData);

		/**
		 * 用户点击右边按键的回调，或者点击item时也会回调；
		 */
		void onRightButtonClicked(int position, Contacters contacters,ContactData userData);
	}

	public static final class ContactViewHolder extends RecyclerView.ViewHolder {
		private TextView userName,phoneNo, checkStatus;
		private SimpleDraweeView imageView;
		private View badgeView;
		private ProgressBar progressBar;
		private ViewStub progressViewStub;

		public ContactViewHolder(View itemView) {
			super(itemView);
			userName = (TextView) itemView.findViewById(R.id.user_name);
			phoneNo = (TextView)itemView.findViewById(R.id.user_phone);
			checkStatus = (TextView) itemView.findViewById(R.id.check_status);
			imageView = (SimpleDraweeView) itemView.findViewById(R.id.user_header);
			badgeView = itemView.findViewById(R.id.badge_view);
			progressViewStub = (ViewStub)itemView.findViewById(R.id.progress_viewstub);
		}

		private final static int NORMAL_BG_COLOR = Color.parseColor("#FFFFFF");

		/**
		 * UI的显示逻辑，由该函数统一负责
		 *
		 * @param contacters 数据
		 * @param provider   数据提供者
		 */
		final public void bindData(final int position, final Contacters contacters,final ContactData data, boolean showPhone, final ContactItemBehavior provider) {
			// A null background from the behaviour falls back to the default item drawable.
			Integer bgInteger = provider.getItemBackground(position, contacters,data);
			if (bgInteger == null) {
				bgInteger = R.drawable.psres_contact_item_bg;
			}
			itemView.setBackgroundResource(bgInteger);
			if (provider.isRedPointVisible(position, contacters,data)) {
				badgeView.setVisibility(View.VISIBLE);
			} else {
				badgeView.setVisibility(View.GONE);
			}
			// A contact without a name shows its phone as the title.
			if(StringUtils.isEmpty(contacters.name)){
				userName.setText(contacters.phone);
			}
			else
			{
				userName.setText(contacters.name);
			}
			if(showPhone)
			{
				phoneNo.setVisibility(View.VISIBLE);
				phoneNo.setText(contacters.phone);
			}
			else
			{
				phoneNo.setVisibility(View.GONE);
			}
			// Status 3 swaps the action text for a progress bar on a 0 to 100 scale; the bar is
			// inflated from its stub the first time this holder needs it and reused after that.
			if(contacters.status == 3){
				checkStatus.setVisibility(View.GONE);
				if(progressBar == null){
					progressBar = (ProgressBar)progressViewStub.inflate();
				}
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(100);
				progressBar.setProgress(contacters.downloadProgress);
			}else{
				if(progressBar!=null) {
					progressBar.setVisibility(View.GONE);
				}
				checkStatus.setVisibility(View.VISIBLE);
				checkStatus.setText(provider.getText(position, contacters,data));
			}

			// The action text and the whole row share one listener, so both report through
			// onRightButtonClicked.
			View.OnClickListener cradClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					provider.onRightButtonClicked(position, contacters,data);
				}
			};
			checkStatus.setOnClickListener(cradClickListener);
			itemView.setOnClickListener(cradClickListener);
			// Without a photo URI the default avatar resource is shown; otherwise the image is
			// loaded from the URI through Fresco.
			if (TextUtils.isEmpty(contacters.photoUri)) {
				imageView.setImageResource(R.drawable.psres_user_def_header);
			} else {
				com.daimajia.slider.library.image.FrescoUtils.setImageUrl(imageView, contacters.photoUri);
			}
		}
	}
}
