/*
 * Shows the phones saved in the local database as a list and asks a Socket.IO server which of them
 * are online. onResume opens a connection and registers one MessageHandler for four events. When
 * an "id" event arrives, the handler sends an "onlines" request carrying the joined device ids.
 * The reply marks each phone online or offline, sets its last-online time, sorts online phones
 * first and rebuilds the list. Pull-to-refresh either re-sends the request on the open client or
 * reconnects. Three flags coordinate the callbacks: isRunning, isRequesting and booleanCancel.
 */
package com.synerex.livecam.apk.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.synerex.livecam.apk.adapter.PhoneAdapter;
import com.synerex.livecam.apk.database.DataBase;
import com.synerex.livecam.apk.object.Phone;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.gp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraFragment extends Fragment {
	
	private static final String TAG = CameraFragment.class.getCanonicalName();
	
	private 	List<Phone> phoneList;
	private 	DataBase 	db;
	private 	RecyclerView 		rv_alerts_phone;
	private 	PhoneAdapter 		phoneAdapter;
	private   	TextView        tv_status;
	private   	ProgressBar progressbar;
	private   	LinearLayout ll_bar;
	private   	RelativeLayout  rl_noCamera;
	private   	SocketIOClient client;
	
	private   	final MessageHandler messageHandler = new MessageHandler();
	private   	SwipeRefreshLayout swipeRefresh;
	/**
	 * Set true in onDestroy and false in onResume; the "onlines" branch skips all view updates
	 * while it is true.
	 */
	private   	boolean booleanCancel 	= false;
	/**
	 * Blocks overlapping requests. It is set when a connect or "onlines" request starts and
	 * cleared on connect failure or when an "onlines" reply arrives.
	 */
	private   	boolean isRequesting  	= false;
	/**
	 * True from the first onResume until onDestroy. onResume therefore connects only when it is
	 * false, and a resume without a destroy keeps the existing client.
	 */
	private   	boolean isRunning    	= false;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_fragment, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		rv_alerts_phone = (RecyclerView) view.findViewById(R.id.rv_alerts_phone);
		tv_status 		= (TextView) view.findViewById(R.id.tv_stattus);
		progressbar     = (ProgressBar) view.findViewById(R.id.progressBar);
		ll_bar  		= (LinearLayout) view.findViewById(R.id.ll_bar);
		rl_noCamera  	= (RelativeLayout) view.findViewById(R.id.rl_no_camera);
		swipeRefresh    = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// With no phones, or with a request still pending, the branch only stops the
            	// spinner.
            	if( phoneList.size() > 0 && !isRequesting ) {
            		// An open client is reused. The reply to this emit reaches MessageHandler's
            		// "onlines" branch, which clears isRequesting and the spinner.
            		if (client != null && client.isConnected() ) {

                        isRequesting = true;
                        JSONObject message = new JSONObject();
                        try {
      						// The list is known to be non-empty here, so the helper returns a
      						// joined string rather than null.
      						message.put("to", ListToStringQuery(phoneList));
      					} catch (JSONException e) {
      						e.printStackTrace();
      					}
      			  	 	client.emit("onlines",new JSONArray().put(message));
                    }
                    else {
                    	// Without a client, the code reconnects. The request itself is sent later,
                    	// when the new socket delivers an "id" event.
                    	isRequesting = true;
                    	SocketIOClient.connect(ApplicationConstants.MAIN_SERVER,new ConnectCallback() {
                            @Override
                            public void onConnectCompleted(Exception ex, final SocketIOClient socket) {
                                // On failure the user sees an error dialog, and the flags and
                                // spinner are reset so that another pull can retry.
                                if (ex != null) {
                                	if(isRunning) {
	                                	ApplicationConstants.getContext().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												final SweetAlertDialog dialogError2 = new SweetAlertDialog(ApplicationConstants.getContext(),
			 	 								SweetAlertDialog.ERROR_TYPE);
			  				    	 	 		dialogError2.setTitleText("Not connect to server !");
			  				    	 	 		dialogError2.showCancelButton(true);
			  				    	 	 		dialogError2.show();
			  				    			dialogError2.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			  				    				@Override
			  				    				public void onClick(SweetAlertDialog sweetAlertDialog) {
			  				    					dialogError2.dismiss();
			  				    				}
			  				    			});
											}
	                                	});
                                	}
		  				    	 	isRequesting    = false;
		  				    	 	swipeRefresh.setRefreshing(false);
                                } else if (!isRunning) {
                                	// destroyed while connecting
                                	socket.disconnect();
                                } else {
                                	client = socket;
                                	// The same handler instance serves all four events and
                                	// branches on the event name.
                                	client.addListener("id", messageHandler);
    								client.addListener("message", messageHandler);
    								client.addListener("socketID", messageHandler);
    								client.addListener("onlines", messageHandler);
                                }
                            }
                        }, new Handler());
                    }
            	} else
            		swipeRefresh.setRefreshing(false);
            }
        });
		
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
	  	llm.setOrientation(LinearLayoutManager.VERTICAL);
	  	rv_alerts_phone.setLayoutManager(llm);
	  	
		phoneList    = new ArrayList<>(); 
	  	db           = new DataBase(getActivity());
		// The adapter gets this same list instance, which the "onlines" branch later edits in
		// place.
		phoneList    = db.getAllPhone();
		phoneAdapter = new PhoneAdapter(getActivity(), phoneList);
		rv_alerts_phone.setAdapter(phoneAdapter);
		db.close();
		
		// With no saved phones, the placeholder is shown and the status bar hidden. onResume and
		// refresh then never connect, because both require a non-empty list.
		if(phoneList.size() == 0) {
			rl_noCamera.setVisibility(View.VISIBLE);
			ll_bar.setVisibility(View.GONE);
		}
	}
	
      
    @Override
    public void onDestroy() {
    	// The flags are cleared before disconnecting, so connect callbacks and events that arrive
    	// afterwards drop their work.
    	isRunning     = false;
        booleanCancel = true;
        if (client != null && client.isConnected() )
        	client.disconnect();
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
		super.onResume();
		if(!isRunning) {
	    	isRunning     = true;
	    	booleanCancel = false;
	    	// phoneList is already filled by onViewCreated, which runs before the first onResume.
	    	if( phoneList.size() > 0 && !isRequesting ) {
	            	isRequesting = true;
	            	SocketIOClient.connect(ApplicationConstants.MAIN_SERVER,new ConnectCallback() {
	                    @Override
	                    public void onConnectCompleted(Exception ex, final SocketIOClient socket) {
	                        if (ex != null) {
	                        	if(isRunning) {
	                        		ApplicationConstants.getContext().runOnUiThread(new Runnable() {
	        							@Override
	        							public void run() {
	        								// The status bar slides up by its own height while
	        								// fading out over 500 ms, then becomes GONE so that it
	        								// no longer takes space.
	        								ll_bar.animate()
	        								.translationY(-ll_bar.getHeight())
	        								.alpha(0.0f)
	        								.setDuration(500)
	        								.setListener(new AnimatorListenerAdapter() {
	        									@Override
	        									public void onAnimationEnd(Animator animation) {
	        										super.onAnimationEnd(animation);
	        										ll_bar.setVisibility(View.GONE);
	        									}
	        								});
	        								final SweetAlertDialog dialogError2 = new SweetAlertDialog(ApplicationConstants.getContext(),
	        	 												                           SweetAlertDialog.ERROR_TYPE);
	        				    	 	 		dialogError2.setTitleText("Not connect to server !");
	        				    	 	 		dialogError2.showCancelButton(true);
	        				    	 	 		dialogError2.show();
	        				    			dialogError2.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
	        				    				@Override
	        				    				public void onClick(SweetAlertDialog sweetAlertDialog) {
	        				    					dialogError2.dismiss();
	        				    				}
	        				    			});
	        							}
	        						});
	                        	}
	        				    isRequesting = false;
	                        } else if (!isRunning) {
	                        	// destroyed while connecting
	                        	socket.disconnect();
	                        } else {
	                        	// On success the client field is replaced and the listeners are
	                        	// attached; the "onlines" request waits for the server's "id"
	                        	// event.
	                        	client = socket;
	                        	client.addListener("id", messageHandler);
	    						client.addListener("message", messageHandler);
	    						client.addListener("socketID", messageHandler);
	    						client.addListener("onlines", messageHandler);
	                        }
	                    }
	                }, new Handler());
	            }
		}
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	
    }
    

	// Builds a comma-separated list of quoted device ids, or null for an empty list
	private String ListToStringQuery(List<Phone> phones) {
		String tmp = "";
		if(phones.size() <=0){
			return null;
		}else{
			// The loop stops one short of the end so that the last id gets no trailing comma. For
			// ids A, B and C the result is 'A','B','C'; a single id A gives 'A'.
			for (int k = 0; k < phones.size()-1; k++) {
				tmp += "'" + phones.get(k).getIdDeivce() + "'" + ",";
			}
			tmp += "'"+phones.get(phones.size() - 1).getIdDeivce()+"'";
			Log.e(TAG, "online:"+tmp);
			return tmp;
		}
	}
	
	
	
	/**
	 * Handles every subscribed socket event. A JSONException anywhere in the "onlines" parsing
	 * ends the rest of that event's work, including the list rebuild.
	 */
	private class MessageHandler implements EventCallback {
		
		@Override
		public void onEvent(String s, JSONArray jsonArray,Acknowledge acknowledge) {
			
			try {
				
				// Events that arrive after onDestroy are ignored entirely.
				if( isRunning ) {
					
					// The "id" event triggers the "onlines" request. It does not set isRequesting.
					if(s.equals("id")) {
						Log.e(TAG, "id get uDID");
						JSONObject message = new JSONObject();
						if( phoneList.size() > 0 ){
							 try {
								message.put("to", ListToStringQuery(phoneList));
								client.emit("onlines",new JSONArray().put(message));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					else if(s.equals("socketID")) {
						// The socket id is only logged.
						Log.e(TAG, "onGetIDSocketSuccess:" + jsonArray.getString(0));
					} 
					
					else if(s.equals("onlines")) {
						// isRequesting is cleared before the booleanCancel check, so later
						// refreshes are not blocked.
						isRequesting    = false;
						if(!booleanCancel) {
							tv_status.setText("Connected");
							progressbar.setVisibility(View.GONE);
							ll_bar.setBackgroundColor(getContext().getResources().getColor(R.color.color_green));							
							swipeRefresh.setRefreshing(false);
							// The green "Connected" bar stays for 3000 ms, then slides away the
							// same way as on a failed connect.
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
							    @Override
							    public void run() {
							    	ll_bar.animate()
									.translationY(-ll_bar.getHeight())
									.alpha(0.0f)
									.setDuration(500)
									.setListener(new AnimatorListenerAdapter() {
										@Override
										public void onAnimationEnd(Animator animation) {
											super.onAnimationEnd(animation);
											ll_bar.setVisibility(View.GONE);
										}
									});
							    }
							}, 3000);
							Log.e(TAG, "data:" + jsonArray.getString(0));
							// The first argument is a string holding JSON array text, which is
							// parsed again. Each element needs deviceUDID, ONLINE and LAST_ONLINE.
							JSONArray jsonArrayOnline = new JSONArray(jsonArray.getString(0));
							for(int i=0; i< jsonArrayOnline.length(); i++){
								JSONObject obj = jsonArrayOnline.getJSONObject(i);
								// Each server entry is matched to the first phone with the same
								// device id. Entries with no matching phone are skipped.
								for(int j=0; j< phoneList.size(); j++){
									if(phoneList.get(j).getIdDeivce().equals(obj.getString("deviceUDID"))){
										// An ONLINE value of 1 means online; any other number
										// means offline.
										phoneList.get(j).online = (1 == obj.getInt("ONLINE")) ? true : false;
										// Server timestamps are parsed as GMT-02:00 and shown in the local time zone
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
										// A server time of 10:00:00 is read as 12:00 UTC. On a
										// device at UTC+1 it is then shown as 13:00.
										sdf.setTimeZone(TimeZone.getTimeZone("GMT-02:00"));
										Date date;
										try {
											// Only the first 19 characters are parsed, which drops
											// anything after the seconds (fractions, zone suffix); a
											// shorter value, such as null, leaves the date as it was.
											date = sdf.parse(obj.getString("LAST_ONLINE").substring(0, 19));
											 // This gives the stored display text, hours and
											 // minutes, then two spaces and the day.
											 SimpleDateFormat df = new SimpleDateFormat("HH:mm  dd/MM/yyyy");
										     Calendar cal = Calendar.getInstance();
										     TimeZone tz = cal.getTimeZone();
										     df.setTimeZone(tz);
										     phoneList.get(j).date = df.format(date);
										} catch (ParseException | StringIndexOutOfBoundsException e) {
											Log.e(TAG, "excepption data time");
											e.printStackTrace();
										}
										// Online phones are placed before offline ones, and
										// Collections.sort keeps the existing order within each
										// group. For an online lhs and an offline rhs, compare
										// returns -1.
										Collections.sort(phoneList, new Comparator<Phone>(){
												@Override
												public int compare(Phone lhs, Phone rhs) {
													return rhs.online == lhs.online ? 0 : rhs.online  ?  1 :  -1;
												}
										});
										// The inner loop ends right after sorting, so its index is
										// never used on the reordered list.
										break;
									}
								}
							}
							// A fresh adapter over the updated list is attached so the
							// RecyclerView redraws the new order and statuses.
							phoneAdapter = new PhoneAdapter(getActivity(), phoneList);
							rv_alerts_phone.setAdapter(phoneAdapter);
							rv_alerts_phone.invalidate();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
