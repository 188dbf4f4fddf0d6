/*
 * Shows the user's cars in a side menu and provides add, import, delete and sign-out actions. The
 * login mode stored by ReadStoreManager ("offline" or anything else) decides which stored car list
 * is edited, which list the adapter reads, and what the sign-out button does. Car selection, add
 * and delete events are sent as Messages to the handler given to setMenuCarSelectHandler, and the
 * activity then shows its content view. setCarData must run after initialView and before addNewCar
 * or refreshCarList, because those methods look up the ListView and cast its adapter to
 * CarAdapter.
 */
package com.zenmeno.tpms.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.WebServiceDO;
import com.zenmeno.tpms.utility.WebServiceDO.CarDO;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;
import com.zenmeno.tpms.utility.WebServiceFunc;

import java.util.Calendar;
import java.util.List;

public class MenuListFragment extends BaseFragment {
	
	private static Gson gson = new Gson();
	
	/**
	 * Receives add, select and delete events; it stays null until setMenuCarSelectHandler is
	 * called, and while it is null those actions send no message.
	 */
	private Handler mCarSelectHandler = null;
	
	private View mViewParent;	
    /**
     * Set from storage in initialView or by SetMode; the adapter and the delete flow read the mode
     * from ReadStoreManager again instead of using this field.
     */
    String strMode;

	@Override
	protected void onFragmentResume() {
		
	}

	@Override
	protected boolean onFragmentKeyDown() {
		return false;
	}

	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vParent = inflater.inflate(R.layout.menu_list, null);
		return vParent;
	}

	@Override
	protected void initialView(View vParent) {
		// Kept so that setCarData, addNewCar and refreshCarList can find child views later; they
		// need initialView to have run first.
		mViewParent = vParent;
		
	    // consume touches so they don't reach views underneath
		vParent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true marks every touch on the menu background as consumed.
				return true;
			}
		});
		
		// Add car btn ;
		Button btnAdd = (Button)vParent.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // dispatchMessage runs the handler on the calling thread before showContent. The
		        // message carries only HANDLER_KEY_CHANGE_ADD and no obj.
		        if(mCarSelectHandler != null) {
		        	Message msg = new Message();
		        	msg.what = GlobalParams.HANDLER_KEY_CHANGE_ADD;
		        	mCarSelectHandler.dispatchMessage(msg);
		        	mActivity.showContent();
		        }
		        
				// set to content fragment;
				mActivity.showContent();
			
			}
		});
		
		// import offline cars
		 Button BTInto = (Button)vParent.findViewById(R.id.btnInto);	
		 Button btnInto = (Button)vParent.findViewById(R.id.btnInto);	
		 btnInto.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View v) {
				
				 // Import moves each offline car into the activity's list, uploads its picture if
				 // it has one, and then removes it from the offline store.
				 ReadStoreManager rsms = ReadStoreManager.getInstance(mActivity);
				 
				 if(rsms.GetOffCarCount()>0){
                     CarDO cdo = rsms.getOffLineCarData();

                     rsms.getCarData();
		  		                	
                     // This list is the same one passed to runDeleteOffLineCar below, which
                     // removes entries from it.
                     List<CarElementDO>  mCarElementDO_OffLines = cdo.ResponseData.CarList;

                     for(int i=0;i<mCarElementDO_OffLines.size();i++){
                     	 
                    	CarElementDO offCarElementDO = mCarElementDO_OffLines.get(i);
                     	mActivity.addCarToList(offCarElementDO);		
                     	
     	                // check has Picture
     	               if (offCarElementDO.Picture != null)                       	                 
             	           if  (offCarElementDO.Picture.equals("")){
                               // do nothing;      
             	            } else {
             	    	       FragmentCarSetting fragment = FragmentCarSetting.getInstance(offCarElementDO);
             	    	       fragment.UpdateImageToServer(offCarElementDO,mActivity);
             	            }  
                    	
                       //set to content fragment;
                     	mActivity.showContent();
                    	
                     }
                     
                     // Walks from the last index down because each runDeleteOffLineCar call
                     // removes an entry from this same list. With three cars, index 2 is removed
                     // first, then 1, then 0, so each index is still valid when it is used.
                     for(int i=mCarElementDO_OffLines.size()-1;i>=0;i--){
 	                    	
                    	 // delete in offline 
                    	 runDeleteOffLineCar(mCarElementDO_OffLines,i);
                 	
                     } 
                     
                     // show import message ;
     				showDefaultDialog(
     						0,
     						R.string.note_title,
     						R.string.import_data,
     						R.string.confrim,
     						new DialogInterface.OnClickListener() {
     							@Override
     							public void onClick(DialogInterface dialog, int which) {
     								dialog.dismiss();							
     							}
     						},0 ,null
     						).show();

                 
				 }
				 
			     //set to content fragment;
         	     mActivity.showContent();					 
			 }
		 });
		 
		// Sign out action ;
		 Button BTLogOut = (Button)vParent.findViewById(R.id.btnLogout);
	  		//hide into button;
		 ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
		 strMode = rsm.getLoginMode();
	  		
		 // In offline mode the import button is hidden, and the logout button returns to the home
		 // screen instead of the login screen.
		 if(strMode.equals("offline") )
		 {
             BTInto.setVisibility(View.GONE);
             String strLanguage = getResources().getConfiguration().locale.getCountry();    
             if(strLanguage.equals("CN")){
            	 BTLogOut.setText(R.string.returnHome); 
             }else if(strLanguage.equals("TW")){
            	 BTLogOut.setText(R.string.returnHome);  
             }else{
            	 BTLogOut.setText(R.string.returnHome);
             }
			 	   
	         Button btnLogOut = (Button)vParent.findViewById(R.id.btnLogout);
	         btnLogOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    		
					// clear offline data and return home;
					ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
					// Offline data is cleared before HomeActivity starts, and finish removes this
					// activity from the back stack.
					rsm.clearOffLineData();
						
					Intent intent = new Intent();
			    	intent.setClass(mActivity, HomeActivity.class);
			    	mActivity.startActivity(intent);
			    	mActivity.finish();
				}
			  });
		  }else  
		 {
		     // The import button is shown only while at least one offline car is stored.
		     if(rsm.GetOffCarCount() > 0){
			 BTInto.setVisibility(View.VISIBLE);
		     } else
			 BTInto.setVisibility(View.GONE);
			         Button btnLogOut = (Button)vParent.findViewById(R.id.btnLogout);
					 btnLogOut.setOnClickListener(new View.OnClickListener() {
					 
					 @Override
					 public void onClick(View v) {
							    		
						 // clear stored data and return to login;
						ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
						// Clears the stored data before going back to LoginActivity.
						rsm.clearData();
						Intent intent = new Intent();
						intent.setClass(mActivity, LoginActivity.class);
						mActivity.startActivity(intent);
						mActivity.finish();
					 }
				  });
			 }
    	}
	
	/**
	 * Shows the stored email and binds a new CarAdapter around wsdo's car list. Later additions
	 * and deletions change that same list, so the ListView reflects them after
	 * notifyDataSetChanged.
	 */
	public void setCarData(CarDO wsdo) {
		ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
		TextView tvEmail = (TextView) mViewParent.findViewById(R.id.tvEmail);
		tvEmail.setText(rsm.getEmail());
		
		ListView lvContent = (ListView) mViewParent.findViewById(R.id.lvContent);
		lvContent.setAdapter(new CarAdapter(wsdo.ResponseData.CarList));
	}
	
	public void SetMode(String mode) {
		strMode = mode;
	}
	
	/**
	 * A null car is ignored; any other car is inserted at the top through the adapter, which
	 * refreshes itself.
	 */
	public void addNewCar(CarElementDO cedo) {
		ListView lvContent = (ListView) mViewParent.findViewById(R.id.lvContent);
		if(cedo != null) {
			gson.toJson(cedo);
			((CarAdapter)lvContent.getAdapter()).addCar(cedo);
		}
    
	}
	
	/**
	 * Used after the adapter's list has been changed outside the adapter, for example by a delete.
	 */
	public void refreshCarList(){
		ListView lvContent = (ListView) mViewParent.findViewById(R.id.lvContent);
		((CarAdapter)lvContent.getAdapter()).notifyDataSetChanged();
		
	
	}

    /**
     * Decodes a Base64 image string into a Bitmap. Any exception is logged and the method returns
     * null, and BitmapFactory also returns null for bytes it cannot read.
     */
    public Bitmap stringtoBitmap(String string) {
	    	Bitmap bitmap = null;
	    	try{	
	       	    byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
	       	    bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
    	
	    	return bitmap;
	    }
    
    /**
     * Removes the car at position from the stored car data and from the given list, saves the data
     * with a new DataVersion, sends the whole remaining list to the server, and sends
     * HANDLER_KEY_DELETE_CAR. Nothing happens if no stored car has that CarId or if the removal
     * fails. position must be a valid index in mCarElementDO.
     */
    public void runDeleteCar(final List<CarElementDO> mCarElementDO, final int position){
    	ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
 		CarDO cdo = rsm.getCarData();
 		
 		CarElementDO cedoTarget = null;
 		for(CarElementDO cedo:cdo.ResponseData.CarList)
 		{
 			// Matches by CarId, not by object identity, so a car in the given list is found in the
 			// freshly loaded stored data.
 			if(cedo.CarId.equals(mCarElementDO.get(position).CarId))
 			{
 				cedoTarget = cedo;
 				break;
 			}
 		}
 		
 		if(cedoTarget != null)
 		{
 			if(cdo.ResponseData.CarList.remove(cedoTarget))
 			{
 				Calendar cNow = Calendar.getInstance();
 				// DataVersion gets a new timestamp, while the upload below uses cNow, taken just
 				// before.
 				cdo.ResponseData.DataVersion = Calendar.getInstance().getTimeInMillis();
 				rsm.setCarData(cdo);
 				
 		    	//update list;
 		    	if(mCarElementDO != null){
 		    		// Removes only the first entry with the deleted CarId, then stops.
 		    		for(int i=0; i<mCarElementDO.size(); i++) {
 		    			if(mCarElementDO.get(i).CarId.equals(cedoTarget.CarId)) {
 		    				mCarElementDO.remove(i);
 		    				break;
 		    			}
 		    			
 		    		}

 		    	}
 				
 				Gson g = new Gson();
 				// The upload includes the full remaining ResponseData as JSON, the stored email
 				// and the timestamp from cNow.
 				new WebServiceFunc().sendAllCarSetting(mActivity, null, rsm.getEmail(), cNow.getTimeInMillis(), "0", g.toJson(cdo.ResponseData));
 				
 				if(mCarSelectHandler != null) {
				    Message msg = new Message();
				    msg.what = GlobalParams.HANDLER_KEY_DELETE_CAR;
			    	mCarSelectHandler.dispatchMessage(msg);
			    	mActivity.showContent();
			    }	
 			}
 		}

}

	/**
	 * Works like runDeleteCar but on the offline store: it saves with setOffLineCarData and makes
	 * no server call and sends no handler message.
	 */
	public void runDeleteOffLineCar(final List<CarElementDO> mCarElementDO, final int position){
		
    	ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
 		CarDO cdo = rsm.getOffLineCarData();
 		
 		CarElementDO cedoTarget = null;
 		for(CarElementDO cedo:cdo.ResponseData.CarList)
 		{
 			if(cedo.CarId.equals(mCarElementDO.get(position).CarId))
 			{
 				cedoTarget = cedo;
 				break;
 			}
 		}
 		
 		if(cedoTarget != null)
 		{
 			if(cdo.ResponseData.CarList.remove(cedoTarget))
 			{
 				Calendar.getInstance();
 				cdo.ResponseData.DataVersion = Calendar.getInstance().getTimeInMillis();
 				rsm.setOffLineCarData(cdo);
 				
 		    	//update list;
 		    	if(mCarElementDO != null){
 		    		for(int i=0; i<mCarElementDO.size(); i++) {
 		    			if(mCarElementDO.get(i).CarId.equals(cedoTarget.CarId)) {
 		    				mCarElementDO.remove(i);
 		    				break;
 		    			}
 		    			
 		    		}

 		    	}

 			}
 		}
    }
    	
	
	public void setMenuCarSelectHandler(Handler handler) {
		mCarSelectHandler = handler;
	}
	
	
	
	
	/**
	 * Holds the car list in one of two fields, chosen by the login mode when the adapter is built.
	 * Each method reads the mode again from ReadStoreManager to choose which field to use.
	 */
	private class CarAdapter extends BaseAdapter {
		
		public List<WebServiceDO.CarElementDO> mCarElementDO;
		public List<WebServiceDO.CarElementDO> mCarElementDO_OffLine;

		ReadStoreManager rsm ;
		
		public CarAdapter(List<WebServiceDO.CarElementDO> doCarSub) {
			
			rsm = ReadStoreManager.getInstance(mActivity);
			if(rsm.getLoginMode().equals("offline")){
			   mCarElementDO_OffLine = doCarSub;	
			 }else{
			   mCarElementDO = doCarSub;
			 }
		}

		@Override
		public int getCount() {
			return rsm.getLoginMode().equals("offline") ? mCarElementDO_OffLine.size():mCarElementDO.size();
		}

		@Override
		public Object getItem(int position) {
			return rsm.getLoginMode().equals("offline") ? mCarElementDO_OffLine.get(position):mCarElementDO.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the item id, so ids move when cars are inserted or
			// removed.
			return position;
		}
		
		/**
		 * Inserting at index 0 puts the newest car first in the menu.
		 */
		public void addCar(WebServiceDO.CarElementDO cedo) {
			ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
			if(rsm.getLoginMode().equals("offline"))
			   mCarElementDO_OffLine.add(0, cedo);
			else
			   mCarElementDO.add(0, cedo);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CarHolder holder;
			// New rows are inflated and their child views are cached in a CarHolder stored as the
			// tag. Recycled rows reuse the holder, and only new rows go through resetViewChild.
			if(convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.block_menu_car, null);
				holder = new CarHolder();
				holder.ivCarImage = (ImageView) convertView.findViewById(R.id.ivCarImage);
				holder.tvCarName = (TextView) convertView.findViewById(R.id.tvCarName);
				holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
				resetViewChild(convertView);
				convertView.setTag(holder);
				
			} else {
				holder = (CarHolder) convertView.getTag();
			}
			
			ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
			
			if(rsm.getLoginMode().equals("offline")){
				// Offline pictures are always decoded as Base64.
				if(mCarElementDO_OffLine.get(position) != null){
					Bitmap mCarImageBitmap = stringtoBitmap(mCarElementDO_OffLine.get(position).Picture);
					holder.ivCarImage.setImageBitmap(mCarImageBitmap);
				}
				holder.tvCarName.setText(mCarElementDO_OffLine.get(position).DeviceId);
				
				// The click listener is set again on every call because a recycled row may now
				// show a different position. The final position captured here is the one sent as
				// msg.obj.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mCarSelectHandler != null) {
				        	Message msg = new Message();
				        	msg.obj = mCarElementDO_OffLine.get(position);
				        	msg.what = GlobalParams.HANDLER_KEY_CHANGE_CAR;
				        	mCarSelectHandler.dispatchMessage(msg);
				        	mActivity.showContent();
				        }
					}
				});
			}else {
				if(mCarElementDO.get(position) != null) {
					if(mCarElementDO.get(position).Picture != null) {
						if(mCarElementDO.get(position).Picture.contains("http://")){
							UrlImageViewHelper.setUrlDrawable(holder.ivCarImage, mCarElementDO.get(position).Picture); 
						}else{
							Bitmap mCarImageBitmap = stringtoBitmap(mCarElementDO.get(position).Picture);
							holder.ivCarImage.setImageBitmap(mCarImageBitmap);
						}
					} else {
						holder.ivCarImage.setImageBitmap(null);
					}
				}
				holder.tvCarName.setText(mCarElementDO.get(position).DeviceId);
				
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mCarSelectHandler != null) {
				        	Message msg = new Message();
				        	msg.obj = mCarElementDO.get(position);
				        	msg.what = GlobalParams.HANDLER_KEY_CHANGE_CAR;
				        	mCarSelectHandler.dispatchMessage(msg);
				        	mActivity.showContent();
				        }
					}
				});
			}
			
			
			
			// Delete asks for confirmation first. On confirm, runDeleteCar is called with the list
			// for the current mode and the position this row was bound to; cancel only closes the
			// dialog.
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    showDefaultDialog(
				    		0,
				    		R.string.note_title, 
				    		R.string.delete_message, 
				    		R.string.confrim, 
				    		new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
							    	ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
							    	if(rsm.getLoginMode().equals("offline"))
							    		runDeleteCar(mCarElementDO_OffLine,position);
							    	else
							    	    runDeleteCar(mCarElementDO,position);
									dialog.dismiss();
								}
							},
							R.string.cancel, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
			});
			
			return convertView;
		}
		
		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		private class CarHolder{
			public ImageView ivCarImage;
			public TextView tvCarName;
			public Button btnDelete;
		}
		
	}
	
}
