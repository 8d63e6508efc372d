/*
 * Offers a bottom sheet for attaching camera photos, camera videos, picked documents or a picked
 * folder to the conversation, and sends what comes back. showAttachmentSheet wires each sheet
 * button to a handler that dismisses the sheet and launches an intent through the single launcher
 * registered in the constructor. Before each launch the static pendingUri and treeMode are set,
 * and the launcher's callback reads them to tell the cases apart. A folder result opens
 * FileCopyDialog, and any other result becomes a list of URIs handed to FileSender with the
 * fragment's opponentUid. Both fields are static, so every instance shares them.
 */
package app.compose;

import app.dialogs.FileCopyDialog;

import res.IdRes;
import res.LayoutIds;

import util.AppUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.norbevo.softroslanmessenger.Network.FileSender;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import app.activity.contract.StartActivityForResult;

import java.util.ArrayList;

public class AttachmentPicker {
	   /**
	    * Output URI of a launched photo capture; the callback sends it instead of reading the
	    * result intent, and it is null for every other kind of launch.
	    */
	   static Uri pendingUri;
	   /**
	    * True only between opening the folder picker and handling its result, so the callback
	    * routes the returned tree URI to FileCopyDialog.
	    */
	   static boolean treeMode;
	   final ConversationFragment fragment;
	   final ActivityResultLauncher launcher;

	   public AttachmentPicker(ConversationFragment fragment) {
	      this.fragment = fragment;
	      // AndroidX requires registerForActivityResult to be called before the fragment is
	      // created, so this picker has to be built early; the one launcher is then reused for
	      // every attachment kind.
	      this.launcher = fragment.registerForActivityResult(new StartActivityForResult(), (result) -> {
	         // Any result other than RESULT_OK is ignored.
	         if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
	            // The folder result carries the chosen tree URI as its data; treeMode is cleared
	            // so the next result is handled as a file result.
	            if (treeMode) {
	               Uri treeUri = ((ActivityResult) result).getData().getData();
	               new FileCopyDialog(fragment.getActivity(), treeUri, fragment.opponentUid);
	               treeMode = false;
	               return;
	            }

	            // A photo uses the stored pendingUri. Otherwise a multi-selection arrives as
	            // ClipData with one URI per item, and a single pick or a video capture arrives as
	            // the intent's data. If neither is present the list stays empty and is still
	            // passed to FileSender.
	            ArrayList uris = new ArrayList();
	            if (pendingUri != null) {
	               uris.add(pendingUri);
	            } else {
	               Intent data = ((ActivityResult) result).getData();
	               if (data != null) {
	                  ClipData clipData = data.getClipData();
	                  if (clipData != null) {
	                     for (int i = 0; i < clipData.getItemCount(); i++) {
	                        uris.add(clipData.getItemAt(i).getUri());
	                     }
	                  } else {
	                     Uri uri = data.getData();
	                     if (uri != null) {
	                        uris.add(uri);
	                     }
	                  }
	               }
	            }

	            new FileSender(fragment.opponentUid, uris);
	         }
	      });
	   }

	   private void onCaptureImageClick(BottomSheetDialog dialog, View view) {
	      dialog.dismiss();
	      this.captureMedia("android.media.action.IMAGE_CAPTURE");
	   }

	   private void onCaptureVideoClick(BottomSheetDialog dialog, View view) {
	      dialog.dismiss();
	      this.captureMedia("android.media.action.VIDEO_CAPTURE");
	   }

	   private void onPickFilesClick(BottomSheetDialog dialog, View view) {
	      dialog.dismiss();
	      this.openDocumentPicker(false);
	   }

	   private void onPickFolderClick(BottomSheetDialog dialog, View view) {
	      dialog.dismiss();
	      this.openDocumentPicker(true);
	   }

	   /**
	    * Launches the intent and returns true; when no app handles it, returns false, with a
	    * message naming a camera or file browser app depending on the camera flag.
	    */
	   private boolean startIntentSafely(Intent intent, boolean camera) {
	      try {
	         this.launcher.launch(intent);
	         return true;
	      } catch (ActivityNotFoundException ex) {
	         // The message is shown only while fragment.getView() is non-null. In both cases the return
	         // value is false.
	         if (this.fragment.getView() == null) {
	            return false;
	         } else {
	            String appKind;
	            if (camera) {
	               appKind = "camera";
	            } else {
	               appKind = "file browser";
	            }

	            AppUtils.showMessage("It seems like we couldn't find the default " + appKind + " app on your device. Please make sure you have a " + appKind + " app installed and set as the default.", true);
	            return false;
	         }
	      }
	   }

	   /**
	    * Takes a photo or video into a new file: the extension is .jpg for the image action and
	    * .mp4 for any other, and the file's URI is passed as the output extra so the camera app
	    * writes there.
	    */
	   private void captureMedia(String action) {
	      // Reset before the getActivity() check, so a skipped capture still clears state from the previous
	      // launch.
	      pendingUri = null;
	      treeMode = false;
	      if (this.fragment.getActivity() != null) {
	         String ext;
	         if (action.equals("android.media.action.IMAGE_CAPTURE")) {
	            ext = ".jpg";
	         } else {
	            ext = ".mp4";
	         }

	         Uri uri = AppUtils.createMediaFile(ext);
	         if (uri == null) {
	            AppUtils.showMessage("Failed to create a file for the camera", true);
	            return;
	         }

	         Intent intent = new Intent(action);
	         intent.putExtra("output", uri);
	         // grant write and read access to the output uri
	         intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	         boolean started = startIntentSafely(intent, true);
	         // Only a photo keeps the output URI for the callback, and only when the launch
	         // succeeded; a video result is read from the returned intent instead.
	         if (action.equals("android.media.action.IMAGE_CAPTURE")) {
	            pendingUri = started ? uri : null;
	         }
	      }
	   }

	   /**
	    * Opens the system picker either for openable files of any type, allowing several, or for a
	    * whole folder; treeMode is set first so the callback knows which kind of result arrives.
	    */
	   private void openDocumentPicker(boolean folder) {
	      pendingUri = null;
	      treeMode = folder;
	      Intent intent;
	      if (folder) {
	         intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
	      } else {
	         intent = new Intent("android.intent.action.OPEN_DOCUMENT");
	         intent.addCategory("android.intent.category.OPENABLE");
	         intent.setType("*/*");
	         intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
	      }

	      this.startIntentSafely(intent, false);
	   }

	   public void showAttachmentSheet() {
	      FragmentActivity activity = this.fragment.getActivity();
	      if (activity == null) {
	         return;
	      }
	      View view = View.inflate(activity, LayoutIds.attachmentSheet, null);
	      BottomSheetDialog dialog = new BottomSheetDialog(activity);
	      dialog.setContentView(view);
	      // State 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens fully.
	      dialog.getBehavior().setState(3);
	      dialog.show();
	      // Each button passes the dialog along so its handler can dismiss the sheet before
	      // launching anything.
	      view.findViewById(IdRes.captureImage).setOnClickListener((clicked) -> {
	         this.onCaptureImageClick(dialog, clicked);
	      });
	      view.findViewById(IdRes.captureVideo).setOnClickListener((clicked) -> {
	         this.onCaptureVideoClick(dialog, clicked);
	      });
	      view.findViewById(IdRes.pickFiles).setOnClickListener((clicked) -> {
	         this.onPickFilesClick(dialog, clicked);
	      });
	      view.findViewById(IdRes.pickFolder).setOnClickListener((clicked) -> {
	         this.onPickFolderClick(dialog, clicked);
	      });
	   }

	}
