/*
 * Shows contacts in a list, each with an avatar, name, check mark and a catalog header letter. The
 * header appears only on the first contact of each initial-letter group. Views are found once per
 * inflated row and kept in a ViewHolder tag for reuse. Each contact's letter is compared with the
 * previous contact's, so contacts must be sorted by initLetter for each letter to head one
 * continuous group.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartenix.biqin.R;
import com.gartenix.biqin.bean.Contact;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
	public List<Contact> contacts;
	private final Context context;
	private final LayoutInflater inflater;
	@Override
	public Object getItem(int position) {
		return getContact(position);
	}
	public ContactAdapter(Context context, List contacts) {
		this.context = context;
		this.contacts = contacts;
		this.inflater = LayoutInflater.from(context);
	}
	public void setContacts(List contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact contact = this.getContact(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_contact, parent, false);
			holder.catalogView = (TextView) convertView.findViewById(R.id.tv_catalog);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// E.g. initials A, A, B show the header on rows 0 and 2 and hide it on row 1.
		if (position == 0) {
			holder.catalogView.setText(contact.initLetter);
			holder.catalogView.setVisibility(View.VISIBLE);
		} else {
			Contact prevContact = this.getContact(position - 1);
			// initLetter must be non-null for this comparison.
			if (contact.initLetter.equals(prevContact.initLetter)) {
				holder.catalogView.setVisibility(View.GONE);
			} else {
				holder.catalogView.setText(contact.initLetter);
				holder.catalogView.setVisibility(View.VISIBLE);
			}
		}
		holder.catalogView.setText(contact.initLetter);
		holder.nameView.setText(contact.name);
		holder.checkView.setImageResource(contact.checked?R.drawable.common_btn_choose_selected:R.drawable.common_btn_choose_normal);

		// The avatar URL is ApiConfig.uploadUrl followed by the contact's image path, with the
		// user placeholder shown while loading.
		Glide.with(context).load(ApiConfig.uploadUrl + contact.getImagePath())
				.placeholder(R.drawable.my_img_user).into(holder.iconView);
		return convertView;
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	public Contact getContact(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes by equality from the held list and refreshes the view.
	 */
	public void removeContact(Contact contact) {
		contacts.remove(contact);
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView catalogView;
		private ImageView iconView;
		private TextView nameView;
		private ImageView checkView;
	}

}
