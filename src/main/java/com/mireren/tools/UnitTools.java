/*
 * Builds small selection UIs on one shared instance: two popup lists anchored at a point, a
 * checklist dialog over SaoInfor entries, and a single-choice dialog of IPv4 netmask strings.
 * Callers get the instance from init and receive each pick through CallBack or CallListBack,
 * because the user acts after the method has returned. Both popup methods share nameList,
 * mPopupWindow and the mxwidth/mxheight size, so each call refills the list and may resize the
 * next popup. The popup field is set to null when that popup closes. DialogStringName must run
 * before showMaskChoise, which copies whatever subnet holds at that moment.
 */
package com.mireren.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.mireren.commtools.LogCatInit;
import com.mireren.twtools.R;

import java.util.ArrayList;

public class UnitTools {
    /**
     * Lazily created single instance, so the list, popup, size and item state below are shared by
     * every caller.
     */
    private static UnitTools unitTools = null;
    /**
     * Row labels for whichever popup was opened last; the adapters read it by position on each
     * draw.
     */
    private ArrayList<String> nameList = new ArrayList<String>();
    /**
     * The popup on screen, if any; item clicks dismiss through it, and each dismiss listener
     * resets it to null.
     */
    private PopupWindow mPopupWindow = null;
    /**
     * Used both as the popup size and to offset its corner from the anchor. It keeps its last
     * value when revealX matches none of the listed cases, starting at 600x330.
     */
    private int mxwidth = 600;
    private int mxheight = 330;
    /**
     * Entry chosen in the showLoaction popup; reported by its dismiss listener when PlayMode is
     * -1.
     */
    private int item = 0;

    public interface CallBack {
        /**
         * Receives an Integer row position from the popups, or the whole SaoInfor list from
         * ModifySelectDailg.
         */
        public void oncallBack(Object id);
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static UnitTools init() {
        if (unitTools == null) {
            synchronized (UnitTools.class) {
                if (unitTools == null) {
                    unitTools = new UnitTools();
                }
            }
        }
        return unitTools;
    }

    /**
     * Shows a two-entry popup whose bottom-right corner sits at loaction; a click on an entry
     * other than PlayMode reports that position and stores it under "play". PlayMode -1 also
     * resets item to 0, and its dismissal reports and stores the entry picked.
     */
    public int showLoaction(final Context context, int[] loaction, final SharedPreferences mPrefrerences,
                            final int PlayMode, int revealX, int revealY, final CallBack callback) {
        // item is reset only here for PlayMode -1; a click sets it to the entry picked.
        if (PlayMode == -1) {
            item = 0;
        }
        // Refilled on every call with the same two entries, so positions 0 and 1 are the only
        // values a click can report or store under "play".
        nameList.clear();
        nameList.add(context.getResources().getString(R.string.hik_onvif));
        nameList.add(context.getResources().getString(R.string.hik_ipc));
        final ListView listView = new ListView(context);
        BaseAdapter adapter = new BaseAdapter() {
            private Viewholder holder = null;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    holder = new Viewholder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.listview_item1, null);
                    holder.text = (TextView) convertView.findViewById(R.id.textView1);
                    convertView.setTag(holder);
                } else {
                    holder = (Viewholder) convertView.getTag();
                }
                holder.text.setText(nameList.get(position));
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return nameList.get(position);
            }

            @Override
            public int getCount() {
                return nameList.size();
            }

            class Viewholder {
                TextView text;
                CheckBox mCheckbox;
            }
        };
        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.mipmap.dialog_back);
        listView.setPadding(10, 20, 30, 10);
        listView.setDivider(null);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is added after the two rows, so a tap on it arrives as position 2,
                // equal to the size. It is not reported, but it still closes the popup.
                if (position < nameList.size()) {
                    item = position;
                    // Picking the entry that equals PlayMode only closes the popup. With PlayMode
                    // -1 no position matches, so picking entry 1 calls callback(1) and stores 1
                    // here. The dismiss listener then calls callback(1) and stores 1 a second
                    // time.
                    if (PlayMode != position) {
                        if (callback != null) {
                            callback.oncallBack(position);
                        }
                        // commit writes synchronously, so the value is on disk before the popup
                        // closes.
                        mPrefrerences.edit().putInt("play", position).commit();
                    }
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        TextView footerView = new TextView(context);
        footerView.setTextSize(15);
        footerView.setTextColor(Color.RED);
        footerView.setGravity(Gravity.CENTER_HORIZONTAL);
        footerView.setLayoutParams(new ListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerView.setText(context.getResources().getString(R.string.dh_pmt));
        listView.addFooterView(footerView);
        // Only these five exact revealX values change the size and footer text; any other value
        // reuses the previous size.
        if (revealX == 2048) {
            mxwidth = 700;
            mxheight = 350;
        } else if (revealX == 1280) {
            mxwidth = 400;
            mxheight = 220;
            footerView.setTextSize(12);
        } else if (revealX == 960) {
            mxwidth = 450;
            mxheight = 240;
        } else if (revealX == 800) {
            mxwidth = 320;
            mxheight = 180;
            footerView.setTextSize(14);
        } else if (revealX == 480) {
            mxwidth = 250;
            mxheight = 140;
            footerView.setTextSize(12);
        }
        // Created focusable, so the list takes key and touch input while it is shown.
        mPopupWindow = new PopupWindow(listView, mxwidth, mxheight, true);
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal while PlayMode is -1, whether by an item click or by an
                // outside touch, which keeps item at 0.
                if (PlayMode == -1) {
                    if (callback != null) {
                        callback.oncallBack(item);
                    }
                    mPrefrerences.edit().putInt("play", item).commit();
                    LogCatInit.version("777777777777777444 " + item);
                }
                // A closed popup is not kept, nor the context its views hold.
                mPopupWindow = null;
            }
        });
        // A background drawable is set so that touches outside the window can dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popmenu_animation);
        mPopupWindow.setTouchable(true);
        // The popup's top-left corner is placed so that its bottom-right corner lands on the
        // anchor. With loaction {1000, 500} and revealX 1280 (400x220), it opens at (600, 280).
        mPopupWindow.showAtLocation(listView, Gravity.TOP | Gravity.LEFT, loaction[0] - mxwidth, loaction[1]
                - mxheight);
        // Returns item as it stands when the popup opens, not the later pick: 0 for PlayMode -1,
        // otherwise whatever an earlier click left.
        return item;
    }

    /**
     * Select-all toggle state lives on the shared instance; each new dialog resets it with the
     * check flags.
     */
    private boolean isAll = false;
    /**
     * Netmask strings read by showMaskChoise; DialogStringName fills it.
     */
    public ArrayList<String> subnet = new ArrayList<String>();

    /**
     * The id array holds four view ids from the mainid layout, in this order: number, MAC text, IP
     * text and checkbox. Check marks are written into the caller's SaoInfor objects in place.
     */
    public void ModifySelectDailg(final Context context, final int mainid, final Integer[] id, View view,
                                  final ArrayList<SaoInfor> list, final CallBack callBack) {
        // Flags are cleared first, so every dialog opens with no row checked.
        for (SaoInfor s : list) {
            s.isCheck = false;
        }
        isAll = false;
        ListView listView = new ListView(context);
        listView.setDivider(context.getResources().getDrawable(android.R.color.darker_gray));
        listView.setDividerHeight(1);
        final BaseAdapter adapter = new BaseAdapter() {
            private ViewHolder holder = null;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(mainid, null);
                    holder = new ViewHolder();
                    holder.tx_number = (TextView) convertView.findViewById(id[0]);
                    holder.tx_mac = (TextView) convertView.findViewById(id[1]);
                    holder.tx_address = (TextView) convertView.findViewById(id[2]);
                    holder.box = (CheckBox) convertView.findViewById(id[3]);
                    holder.box.setVisibility(View.VISIBLE);
                    holder.tx_address.setTextColor(Color.BLACK);
                    holder.tx_number.setTextColor(Color.BLACK);
                    holder.tx_mac.setTextColor(Color.BLACK);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Rows are numbered from 1; position 0 shows "1".
                holder.tx_number.setText((position + 1) + "");
                holder.tx_mac.setText(list.get(position).mDcMac);
                holder.tx_address.setText(list.get(position).mDcIp);
                holder.box.setChecked(list.get(position).isCheck);
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }

            class ViewHolder {
                TextView tx_number;
                TextView tx_mac;
                TextView tx_address;
                CheckBox box;
            }
        };
        listView.setAdapter(adapter);
        // The negative button gets a null listener here only so that the button is created; its
        // real handler is attached after show.
        AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.hik_select2)
                .setView(listView)
                .setNegativeButton(R.string.hik_all, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same list comes back with its isCheck flags set. The neutral button
                        // reports nothing, but any flags changed while the dialog was open stay on
                        // the objects until the next call clears them.
                        if (callBack != null) {
                            callBack.oncallBack(list);
                        }
                    }
                })
                .setNeutralButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        // getButton returns a button only after show. Giving the button its own
        // View.OnClickListener replaces the dialog's handler, so pressing it toggles the checks
        // and leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAll follows only presses of this button, not row taps. After "all" and one row
                // unchecked, the next press clears every row.
                if (isAll) {
                    isAll = false;
                    for (SaoInfor s : list) {
                        s.isCheck = false;
                    }
                } else {
                    isAll = true;
                    for (SaoInfor s : list) {
                        s.isCheck = true;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.get(position).isCheck) {
                    list.get(position).isCheck = false;
                } else {
                    list.get(position).isCheck = true;
                }
                // Redraws the rows so each checkbox shows the flag just toggled.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same popup layout as showLoaction, with labels from the caller. Only the tapped position is
     * reported; nothing is stored and closing reports nothing.
     */
    public void showSelectLoaction(final Context context, int[] loaction, String list[], int revealX, int revealY, final CallBack callback) {
        nameList.clear();
        // Copies the caller's labels into the shared nameList, replacing the two entries
        // showLoaction may have left.
        for (int i = 0; i < list.length; i++) {
            nameList.add(list[i]);
        }
        final ListView listView = new ListView(context);
        BaseAdapter adapter = new BaseAdapter() {
            private Viewholder holder = null;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    holder = new Viewholder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.listview_item1, null);
                    holder.text = (TextView) convertView.findViewById(R.id.textView1);
                    convertView.setTag(holder);
                } else {
                    holder = (Viewholder) convertView.getTag();
                }
                holder.text.setText(nameList.get(position));
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return nameList.get(position);
            }

            @Override
            public int getCount() {
                return nameList.size();
            }

            class Viewholder {
                TextView text;
                CheckBox mCheckbox;
            }
        };
        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.mipmap.dialog_back);
        listView.setPadding(10, 20, 30, 10);
        listView.setDivider(null);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // There is no footer here, so every row position from 0 to length-1 passes this
                // check.
                if (position < nameList.size()) {
                    callback.oncallBack(position);
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // Same size table as showLoaction, without the footer text-size changes; other revealX
        // values reuse the previous size.
        if (revealX == 2048) {
            mxwidth = 700;
            mxheight = 350;
        } else if (revealX == 1280) {
            mxwidth = 400;
            mxheight = 220;
        } else if (revealX == 960) {
            mxwidth = 450;
            mxheight = 240;
        } else if (revealX == 800) {
            mxwidth = 320;
            mxheight = 180;
        } else if (revealX == 480) {
            mxwidth = 250;
            mxheight = 140;
        }
        // Same placement as showLoaction: the window's bottom-right corner sits at loaction.
        mPopupWindow = new PopupWindow(listView, mxwidth, mxheight, true);
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the shared field so the item listener does not dismiss a window that is
                // already closed.
                mPopupWindow = null;
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popmenu_animation);
        mPopupWindow.setTouchable(true);
        mPopupWindow.showAtLocation(listView, Gravity.TOP | Gravity.LEFT, loaction[0] - mxwidth, loaction[1]
                - mxheight);
    }

    public interface CallListBack {
        /**
         * Receives the netmask string the user tapped.
         */
        public void onBack(String list);
    }

    public void DialogStringName() {
        subnet.clear();
        subnet.add("128.0.0.0");
        subnet.add("192.0.0.0");
        subnet.add("224.0.0.0");
        subnet.add("240.0.0.0");
        subnet.add("248.0.0.0");
        subnet.add("252.0.0.0");
        subnet.add("254.0.0.0");
        subnet.add("255.0.0.0");
        subnet.add("255.128.0.0");
        subnet.add("255.192.0.0");
        subnet.add("255.224.0.0");
        subnet.add("255.240.0.0");
        subnet.add("255.248.0.0");
        subnet.add("255.252.0.0");
        subnet.add("255.254.0.0");
        subnet.add("255.255.0.0");
        subnet.add("255.255.128.0");
        subnet.add("255.255.192.0");
        subnet.add("255.255.224.0");
        subnet.add("255.255.240.0");
        subnet.add("255.255.248.0");
        subnet.add("255.255.252.0");
        subnet.add("255.255.254.0");
        subnet.add("255.255.255.0");
        subnet.add("255.255.255.128");
        subnet.add("255.255.255.192");
        subnet.add("255.255.255.224");
        subnet.add("255.255.255.240");
        subnet.add("255.255.255.248");
        subnet.add("255.255.255.252");
    }

    public void showMaskChoise(Context context, final CallListBack callListBack) {
        // Takes a snapshot of subnet; if DialogStringName has not run, the array is empty and the
        // dialog shows no choices.
        final String[] list = subnet.toArray(new String[subnet.size()]);
        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.hik_select2)
                .setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callListBack != null) {
                            callListBack.onBack(list[which]);
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
}
