/*
 * Wraps a set of static Android MediaStore calls for images, image thumbnails and video thumbnails
 * so each call can pass through the AOP bridge before and after it runs. Every wrapper first
 * checks ConfigManager, and when that is disabled it calls the platform method directly. Otherwise
 * it packs the arguments into an Invocation tagged with the platform method's signature string,
 * then asks the bridge's callBeforeBridge whether to take the hooked path. On that path it reads
 * the arguments back from the invocation and runs the platform call unless shouldBlock is set. It
 * stores the result or Throwable, calls callAfterBridge and returns what resultBridge gives. When
 * the bridge declines, the platform call runs with the original arguments and only its time cost
 * is reported.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Holds only static wrappers. The nested classes repeat the platform MediaStore nesting, so each
 * method here has the same name and parameter list as the platform method it forwards to. The
 * AopBridge instance used at run time is fetched from AopManager on each call, not taken from this
 * class.
 */
@SuppressWarnings("all")
public class MediaStore extends AopBridge {

    /**
     * Groups the image wrappers under Media and Thumbnails, matching
     * android.provider.MediaStore.Images.
     */
    public static class Images {

        /**
         * Wrappers for bitmap loading, image insertion and cursor queries on image media. All six
         * share the same hooked and fallback flow and differ only in argument lists and return
         * types.
         */
        public static class Media {

            /**
             * Loads a Bitmap for url through the platform getBitmap, with cr at index 0 and url at
             * index 1 of the invocation. On the hooked path the caller gets whatever resultBridge
             * yields for the invocation, not necessarily the platform's Bitmap.
             */
            public static Bitmap getBitmap(ContentResolver cr, Uri url) throws Throwable {

                // When the feature is off, no Invocation is built and no bridge is looked up, so
                // this path costs only the config check.
                if (!ConfigManager.getInstance().isEnabled()) {
                    return android.provider.MediaStore.Images.Media.getBitmap(cr, url);
                }

                // The order in this array defines the indexes read later with getArgL: 0 is cr and
                // 1 is url.
                Object[] args_origin = new Object[]{cr, (Object) url};
                // The signature string names the platform method in binary form, with $ for nested
                // classes and fully qualified parameter types, which lets overloads be told apart.
                // The second constructor argument is null in every wrapper here, all of which wrap
                // static methods.
                Invocation invocation = new Invocation("android.provider.MediaStore$Images$Media.getBitmap(android.content.ContentResolver,android.net.Uri)", null, args_origin);
                // Fetched from the AopManager singleton on each call rather than cached, so
                // whatever bridge the manager returns at call time is the one used.
                AopBridge bridge = AopManager.getInstance().getBridge();

                // Stays 0 unless getTp is true, and it is only read after a getTp check.
                long start_time = 0;
                // A true return selects the hooked path below, which ends in callAfterBridge and
                // resultBridge. A false return falls through to the plain timed call at the end of
                // the method.
                if (bridge.callBeforeBridge(invocation)) {
                    // If the invocation is marked blocked after the before-hook, the platform
                    // method is skipped entirely. The invocation then reaches callAfterBridge with
                    // no result or Throwable set by this method.
                    if (!invocation.shouldBlock()) {
                        try {
                            // Arguments are read back from the invocation instead of the
                            // parameters, so the platform call receives whatever the invocation
                            // holds after callBeforeBridge. A value of the wrong type makes the
                            // cast throw ClassCastException, which the catch below records as the
                            // invocation's Throwable.
                            ContentResolver cr_replace = (ContentResolver) invocation.getArgL(0);
                            Uri url_replace = (Uri) invocation.getArgL(1);

                            // Timing is gathered only when getTp is true. getTp is queried again
                            // after the call rather than kept in a local.
                            if (bridge.getTp()) {
                                start_time = System.nanoTime();
                            }
                            // Only the platform call sits between the two nanoTime reads, so the
                            // cost excludes the bridge's own hooks.
                            Bitmap result_origin = android.provider.MediaStore.Images.Media.getBitmap(cr_replace, url_replace);
                            if (bridge.getTp()) {
                                // Dividing nanoseconds by 1000 gives whole microseconds,
                                // truncated. For example, a start of 2,000,000 ns and an end of
                                // 2,450,900 ns give 450,900 / 1000 = 450.
                                invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                            }

                            // Stored on the invocation rather than returned, so the after-hook can
                            // see it before resultBridge decides what the caller gets.
                            invocation.setResult(result_origin);
                        } catch (Throwable throwable) {
                            // Any Throwable from the argument casts or the platform call is
                            // captured here instead of propagating, so callAfterBridge still runs.
                            // Whether the caller sees it depends on resultBridge.
                            invocation.setThrowable(throwable);
                        }
                    }
                    // Runs on both the blocked and unblocked branches, after the result or
                    // Throwable has been set.
                    bridge.callAfterBridge(invocation);
                    // Reported after the after-hook. On a blocked call this method never sets
                    // invokeTimeCost, so the report carries whatever value the invocation already
                    // had.
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    // The cast throws ClassCastException if resultBridge yields a non-Bitmap
                    // object, while a null result passes through as null.
                    return (Bitmap) bridge.resultBridge(invocation);
                }

                // Fallback when callBeforeBridge returned false. The platform method gets the
                // original parameters, not values from the invocation, and no result or Throwable
                // is stored on the invocation.
                try {
                    if (bridge.getTp()) {
                        start_time = System.nanoTime();
                    }
                    Bitmap result_origin = android.provider.MediaStore.Images.Media.getBitmap(cr, url);

                    return result_origin;
                } catch (Throwable ex_origin) {
                    // The exception is rethrown as is, and the finally block still records and
                    // reports the time before it leaves the method.
                    throw ex_origin;
                } finally {
                    if (bridge.getTp()) {
                        // Runs on success and on failure, so a throwing platform call is still
                        // timed and reported through the same invocation.
                        invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }

            }


            /**
             * Inserts source as a new image through the platform insertImage and returns its
             * String result. The bridge sees cr, source, title and description at indexes 0 to 3.
             */
            public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) throws Throwable {

                if (!ConfigManager.getInstance().isEnabled()) {
                    return android.provider.MediaStore.Images.Media.insertImage(cr, source, title, description);
                }

                // The Bitmap is stored by reference in the argument array. A null title or
                // description is stored as null.
                Object[] args_origin = new Object[]{cr, (Object) source, (Object) title, (Object) description};
                // This signature differs from the path-based overload only in its second parameter
                // type, android.graphics.Bitmap, which keeps the two apart.
                Invocation invocation = new Invocation("android.provider.MediaStore$Images$Media.insertImage(android.content.ContentResolver,android.graphics.Bitmap,java.lang.String,java.lang.String)", null, args_origin);
                AopBridge bridge = AopManager.getInstance().getBridge();

                long start_time = 0;
                if (bridge.callBeforeBridge(invocation)) {
                    if (!invocation.shouldBlock()) {
                        try {
                            ContentResolver cr_replace = (ContentResolver) invocation.getArgL(0);
                            // Index 1 must hold a Bitmap here. A String placed there would fail
                            // this cast and end up as the invocation's Throwable.
                            Bitmap source_replace = (Bitmap) invocation.getArgL(1);
                            String title_replace = (String) invocation.getArgL(2);
                            String description_replace = (String) invocation.getArgL(3);

                            if (bridge.getTp()) {
                                start_time = System.nanoTime();
                            }
                            String result_origin = android.provider.MediaStore.Images.Media.insertImage(cr_replace, source_replace, title_replace, description_replace);
                            if (bridge.getTp()) {
                                invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                            }

                            invocation.setResult(result_origin);
                        } catch (Throwable throwable) {
                            invocation.setThrowable(throwable);
                        }
                    }
                    bridge.callAfterBridge(invocation);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    // The String from resultBridge is returned as is, and null stays null.
                    return (String) bridge.resultBridge(invocation);
                }

                try {
                    if (bridge.getTp()) {
                        start_time = System.nanoTime();
                    }
                    // The fallback call uses the caller's own Bitmap and strings, untouched by the
                    // bridge.
                    String result_origin = android.provider.MediaStore.Images.Media.insertImage(cr, source, title, description);

                    return result_origin;
                } catch (Throwable ex_origin) {
                    throw ex_origin;
                } finally {
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }

            }


            /**
             * Path-based overload. It inserts the image file at imagePath and returns the
             * platform's String result, with cr, imagePath, name and description at indexes 0 to
             * 3.
             */
            public static String insertImage(ContentResolver cr, String imagePath, String name, String description) throws Throwable {

                if (!ConfigManager.getInstance().isEnabled()) {
                    return android.provider.MediaStore.Images.Media.insertImage(cr, imagePath, name, description);
                }

                Object[] args_origin = new Object[]{cr, (Object) imagePath, (Object) name, (Object) description};
                // The second parameter in this signature is java.lang.String, the only difference
                // from the Bitmap overload's signature.
                Invocation invocation = new Invocation("android.provider.MediaStore$Images$Media.insertImage(android.content.ContentResolver,java.lang.String,java.lang.String,java.lang.String)", null, args_origin);
                AopBridge bridge = AopManager.getInstance().getBridge();

                long start_time = 0;
                if (bridge.callBeforeBridge(invocation)) {
                    if (!invocation.shouldBlock()) {
                        try {
                            ContentResolver cr_replace = (ContentResolver) invocation.getArgL(0);
                            // Index 1 is read as a String path here. The same index holds a Bitmap
                            // in the other overload, so code reading the invocation has to go by
                            // the signature to know which type it holds.
                            String imagePath_replace = (String) invocation.getArgL(1);
                            String name_replace = (String) invocation.getArgL(2);
                            String description_replace = (String) invocation.getArgL(3);

                            if (bridge.getTp()) {
                                start_time = System.nanoTime();
                            }
                            String result_origin = android.provider.MediaStore.Images.Media.insertImage(cr_replace, imagePath_replace, name_replace, description_replace);
                            if (bridge.getTp()) {
                                invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                            }

                            invocation.setResult(result_origin);
                        } catch (Throwable throwable) {
                            invocation.setThrowable(throwable);
                        }
                    }
                    bridge.callAfterBridge(invocation);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    // The return value comes from resultBridge, which also has access to any
                    // Throwable captured above.
                    return (String) bridge.resultBridge(invocation);
                }

                try {
                    if (bridge.getTp()) {
                        start_time = System.nanoTime();
                    }
                    // Uses the original imagePath, name and description. Values held in the
                    // invocation are only read on the hooked path.
                    String result_origin = android.provider.MediaStore.Images.Media.insertImage(cr, imagePath, name, description);

                    return result_origin;
                } catch (Throwable ex_origin) {
                    throw ex_origin;
                } finally {
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }

            }


            /**
             * Three-argument image query returning a Cursor, with cr, uri and projection at
             * indexes 0, 1 and 2.
             */
            public static Cursor query(ContentResolver cr, Uri uri, String[] projection) throws Throwable {

                if (!ConfigManager.getInstance().isEnabled()) {
                    return android.provider.MediaStore.Images.Media.query(cr, uri, projection);
                }

                // The (Object[]) cast keeps projection as one element of the outer array, so
                // args_origin has exactly three entries. A null projection is stored as null.
                Object[] args_origin = new Object[]{cr, (Object) uri, (Object[]) projection};
                Invocation invocation = new Invocation("android.provider.MediaStore$Images$Media.query(android.content.ContentResolver,android.net.Uri,java.lang.String[])", null, args_origin);
                AopBridge bridge = AopManager.getInstance().getBridge();

                long start_time = 0;
                if (bridge.callBeforeBridge(invocation)) {
                    if (!invocation.shouldBlock()) {
                        try {
                            ContentResolver cr_replace = (ContentResolver) invocation.getArgL(0);
                            Uri uri_replace = (Uri) invocation.getArgL(1);
                            // Read back as String[], so an array of another component type at
                            // index 2 would fail this cast.
                            String[] projection_replace = (String[]) invocation.getArgL(2);

                            if (bridge.getTp()) {
                                start_time = System.nanoTime();
                            }
                            Cursor result_origin = android.provider.MediaStore.Images.Media.query(cr_replace, uri_replace, projection_replace);
                            if (bridge.getTp()) {
                                invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                            }

                            invocation.setResult(result_origin);
                        } catch (Throwable throwable) {
                            invocation.setThrowable(throwable);
                        }
                    }
                    bridge.callAfterBridge(invocation);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    // Nothing in this method closes the returned Cursor. On a blocked call with no
                    // result set, what comes back depends on resultBridge.
                    return (Cursor) bridge.resultBridge(invocation);
                }

                try {
                    if (bridge.getTp()) {
                        start_time = System.nanoTime();
                    }
                    Cursor result_origin = android.provider.MediaStore.Images.Media.query(cr, uri, projection);

                    return result_origin;
                } catch (Throwable ex_origin) {
                    throw ex_origin;
                } finally {
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }

            }


            /**
             * Five-argument query that adds selection and sortOrder at indexes 3 and 4.
             */
            public static Cursor query(ContentResolver cr, Uri uri, String[] projection, String selection, String sortOrder) throws Throwable {

                if (!ConfigManager.getInstance().isEnabled()) {
                    return android.provider.MediaStore.Images.Media.query(cr, uri, projection, selection, sortOrder);
                }

                // Five entries in declaration order, with projection again stored as a single
                // array element.
                Object[] args_origin = new Object[]{cr, (Object) uri, (Object[]) projection, (Object) selection, (Object) sortOrder};
                Invocation invocation = new Invocation("android.provider.MediaStore$Images$Media.query(android.content.ContentResolver,android.net.Uri,java.lang.String[],java.lang.String,java.lang.String)", null, args_origin);
                AopBridge bridge = AopManager.getInstance().getBridge();

                long start_time = 0;
                if (bridge.callBeforeBridge(invocation)) {
                    if (!invocation.shouldBlock()) {
                        try {
                            ContentResolver cr_replace = (ContentResolver) invocation.getArgL(0);
                            Uri uri_replace = (Uri) invocation.getArgL(1);
                            String[] projection_replace = (String[]) invocation.getArgL(2);
                            // selection and sortOrder are plain Strings. A null value casts
                            // cleanly and reaches the platform query as null on either path.
                            String selection_replace = (String) invocation.getArgL(3);
                            String sortOrder_replace = (String) invocation.getArgL(4);

                            if (bridge.getTp()) {
                                start_time = System.nanoTime();
                            }
                            Cursor result_origin = android.provider.MediaStore.Images.Media.query(cr_replace, uri_replace, projection_replace, selection_replace, sortOrder_replace);
                            if (bridge.getTp()) {
                                invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                            }

                            invocation.setResult(result_origin);
                        } catch (Throwable throwable) {
                            invocation.setThrowable(throwable);
                        }
                    }
                    bridge.callAfterBridge(invocation);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    return (Cursor) bridge.resultBridge(invocation);
                }

                try {
                    if (bridge.getTp()) {
                        start_time = System.nanoTime();
                    }
                    Cursor result_origin = android.provider.MediaStore.Images.Media.query(cr, uri, projection, selection, sortOrder);

                    return result_origin;
                } catch (Throwable ex_origin) {
                    throw ex_origin;
                } finally {
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }

            }


            /**
             * Six-argument query with selectionArgs as a String[] at index 4, between selection at
             * index 3 and sortOrder at index 5.
             */
            public static Cursor query(ContentResolver cr, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws Throwable {

                if (!ConfigManager.getInstance().isEnabled()) {
                    return android.provider.MediaStore.Images.Media.query(cr, uri, projection, selection, selectionArgs, sortOrder);
                }

                // There are two array arguments, projection at index 2 and selectionArgs at index
                // 4, each stored as one element, so the array length is six.
                Object[] args_origin = new Object[]{cr, (Object) uri, (Object[]) projection, (Object) selection, (Object[]) selectionArgs, (Object) sortOrder};
                Invocation invocation = new Invocation("android.provider.MediaStore$Images$Media.query(android.content.ContentResolver,android.net.Uri,java.lang.String[],java.lang.String,java.lang.String[],java.lang.String)", null, args_origin);
                AopBridge bridge = AopManager.getInstance().getBridge();

                long start_time = 0;
                if (bridge.callBeforeBridge(invocation)) {
                    if (!invocation.shouldBlock()) {
                        try {
                            ContentResolver cr_replace = (ContentResolver) invocation.getArgL(0);
                            Uri uri_replace = (Uri) invocation.getArgL(1);
                            String[] projection_replace = (String[]) invocation.getArgL(2);
                            String selection_replace = (String) invocation.getArgL(3);
                            // Index 4 is cast to String[]. A String left there by swapping indexes
                            // 3 and 4 would throw ClassCastException, which is recorded as the
                            // Throwable.
                            String[] selectionArgs_replace = (String[]) invocation.getArgL(4);
                            String sortOrder_replace = (String) invocation.getArgL(5);

                            if (bridge.getTp()) {
                                start_time = System.nanoTime();
                            }
                            Cursor result_origin = android.provider.MediaStore.Images.Media.query(cr_replace, uri_replace, projection_replace, selection_replace, selectionArgs_replace, sortOrder_replace);
                            if (bridge.getTp()) {
                                invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                            }

                            invocation.setResult(result_origin);
                        } catch (Throwable throwable) {
                            invocation.setThrowable(throwable);
                        }
                    }
                    bridge.callAfterBridge(invocation);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    return (Cursor) bridge.resultBridge(invocation);
                }

                try {
                    if (bridge.getTp()) {
                        start_time = System.nanoTime();
                    }
                    // The fallback passes selectionArgs unchanged to the platform query.
                    Cursor result_origin = android.provider.MediaStore.Images.Media.query(cr, uri, projection, selection, selectionArgs, sortOrder);

                    return result_origin;
                } catch (Throwable ex_origin) {
                    throw ex_origin;
                } finally {
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }

            }


        }


        /**
         * Image thumbnail wrappers for fetching thumbnail bitmaps and querying thumbnail rows,
         * using the same hook flow as Media.
         */
        public static class Thumbnails {

            /**
             * Fetches a thumbnail Bitmap for image origId of the given kind, with options at index
             * 3. origId and kind are primitives and go through boxing.
             */
            public static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) throws Throwable {

                if (!ConfigManager.getInstance().isEnabled()) {
                    return android.provider.MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
                }

                // When placed in the Object array, origId is autoboxed to Long and kind to
                // Integer. For example, origId 42 becomes Long 42 at index 1.
                Object[] args_origin = new Object[]{cr, (Object) origId, (Object) kind, (Object) options};
                Invocation invocation = new Invocation("android.provider.MediaStore$Images$Thumbnails.getThumbnail(android.content.ContentResolver,long,int,android.graphics.BitmapFactory$Options)", null, args_origin);
                AopBridge bridge = AopManager.getInstance().getBridge();

                long start_time = 0;
                if (bridge.callBeforeBridge(invocation)) {
                    if (!invocation.shouldBlock()) {
                        try {
                            ContentResolver cr_replace = (ContentResolver) invocation.getArgL(0);
                            // The primitive arguments are read with typed accessors: getArgJ
                            // supplies the long from index 1 and getArgI the int from index 2, so
                            // no reference cast is involved.
                            long origId_replace = invocation.getArgJ(1);
                            int kind_replace = invocation.getArgI(2);
                            BitmapFactory.Options options_replace = (BitmapFactory.Options) invocation.getArgL(3);

                            if (bridge.getTp()) {
                                start_time = System.nanoTime();
                            }
                            Bitmap result_origin = android.provider.MediaStore.Images.Thumbnails.getThumbnail(cr_replace, origId_replace, kind_replace, options_replace);
                            if (bridge.getTp()) {
                                invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                            }

                            invocation.setResult(result_origin);
                        } catch (Throwable throwable) {
                            invocation.setThrowable(throwable);
                        }
                    }
                    bridge.callAfterBridge(invocation);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    // Same Bitmap cast on the bridge's result as in getBitmap.
                    return (Bitmap) bridge.resultBridge(invocation);
                }

                try {
                    if (bridge.getTp()) {
                        start_time = System.nanoTime();
                    }
                    Bitmap result_origin = android.provider.MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);

                    return result_origin;
                } catch (Throwable ex_origin) {
                    throw ex_origin;
                } finally {
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }

            }


            /**
             * Overload with a groupId long between origId and kind, which shifts kind to index 3
             * and options to index 4.
             */
            public static Bitmap getThumbnail(ContentResolver cr, long origId, long groupId, int kind, BitmapFactory.Options options) throws Throwable {

                if (!ConfigManager.getInstance().isEnabled()) {
                    return android.provider.MediaStore.Images.Thumbnails.getThumbnail(cr, origId, groupId, kind, options);
                }

                // Two longs and an int are boxed here. origId at index 1 and groupId at index 2
                // are both Long, so only their position tells them apart.
                Object[] args_origin = new Object[]{cr, (Object) origId, (Object) groupId, (Object) kind, (Object) options};
                Invocation invocation = new Invocation("android.provider.MediaStore$Images$Thumbnails.getThumbnail(android.content.ContentResolver,long,long,int,android.graphics.BitmapFactory$Options)", null, args_origin);
                AopBridge bridge = AopManager.getInstance().getBridge();

                long start_time = 0;
                if (bridge.callBeforeBridge(invocation)) {
                    if (!invocation.shouldBlock()) {
                        try {
                            ContentResolver cr_replace = (ContentResolver) invocation.getArgL(0);
                            long origId_replace = invocation.getArgJ(1);
                            long groupId_replace = invocation.getArgJ(2);
                            // kind moves to index 3 in this overload, one place later than in the
                            // four-argument getThumbnail.
                            int kind_replace = invocation.getArgI(3);
                            BitmapFactory.Options options_replace = (BitmapFactory.Options) invocation.getArgL(4);

                            if (bridge.getTp()) {
                                start_time = System.nanoTime();
                            }
                            Bitmap result_origin = android.provider.MediaStore.Images.Thumbnails.getThumbnail(cr_replace, origId_replace, groupId_replace, kind_replace, options_replace);
                            if (bridge.getTp()) {
                                invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                            }

                            invocation.setResult(result_origin);
                        } catch (Throwable throwable) {
                            invocation.setThrowable(throwable);
                        }
                    }
                    bridge.callAfterBridge(invocation);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    return (Bitmap) bridge.resultBridge(invocation);
                }

                try {
                    if (bridge.getTp()) {
                        start_time = System.nanoTime();
                    }
                    Bitmap result_origin = android.provider.MediaStore.Images.Thumbnails.getThumbnail(cr, origId, groupId, kind, options);

                    return result_origin;
                } catch (Throwable ex_origin) {
                    throw ex_origin;
                } finally {
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }

            }


            /**
             * Thumbnail table query with cr, uri and projection. It mirrors the three-argument
             * Media.query but calls the Thumbnails version.
             */
            public static Cursor query(ContentResolver cr, Uri uri, String[] projection) throws Throwable {

                if (!ConfigManager.getInstance().isEnabled()) {
                    return android.provider.MediaStore.Images.Thumbnails.query(cr, uri, projection);
                }

                Object[] args_origin = new Object[]{cr, (Object) uri, (Object[]) projection};
                // This signature string differs from Media.query's only in its class part,
                // Images$Thumbnails.
                Invocation invocation = new Invocation("android.provider.MediaStore$Images$Thumbnails.query(android.content.ContentResolver,android.net.Uri,java.lang.String[])", null, args_origin);
                AopBridge bridge = AopManager.getInstance().getBridge();

                long start_time = 0;
                if (bridge.callBeforeBridge(invocation)) {
                    if (!invocation.shouldBlock()) {
                        try {
                            ContentResolver cr_replace = (ContentResolver) invocation.getArgL(0);
                            Uri uri_replace = (Uri) invocation.getArgL(1);
                            String[] projection_replace = (String[]) invocation.getArgL(2);

                            if (bridge.getTp()) {
                                start_time = System.nanoTime();
                            }
                            Cursor result_origin = android.provider.MediaStore.Images.Thumbnails.query(cr_replace, uri_replace, projection_replace);
                            if (bridge.getTp()) {
                                invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                            }

                            invocation.setResult(result_origin);
                        } catch (Throwable throwable) {
                            invocation.setThrowable(throwable);
                        }
                    }
                    bridge.callAfterBridge(invocation);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    return (Cursor) bridge.resultBridge(invocation);
                }

                try {
                    if (bridge.getTp()) {
                        start_time = System.nanoTime();
                    }
                    Cursor result_origin = android.provider.MediaStore.Images.Thumbnails.query(cr, uri, projection);

                    return result_origin;
                } catch (Throwable ex_origin) {
                    throw ex_origin;
                } finally {
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }

            }


            /**
             * Queries the mini thumbnail for one image id: origId is a long at index 1, kind an
             * int at index 2 and projection an array at index 3.
             */
            public static Cursor queryMiniThumbnail(ContentResolver cr, long origId, int kind, String[] projection) throws Throwable {

                if (!ConfigManager.getInstance().isEnabled()) {
                    return android.provider.MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, origId, kind, projection);
                }

                // Mixed boxing: a Long and an Integer, followed by the projection array as a
                // single element.
                Object[] args_origin = new Object[]{cr, (Object) origId, (Object) kind, (Object[]) projection};
                Invocation invocation = new Invocation("android.provider.MediaStore$Images$Thumbnails.queryMiniThumbnail(android.content.ContentResolver,long,int,java.lang.String[])", null, args_origin);
                AopBridge bridge = AopManager.getInstance().getBridge();

                long start_time = 0;
                if (bridge.callBeforeBridge(invocation)) {
                    if (!invocation.shouldBlock()) {
                        try {
                            ContentResolver cr_replace = (ContentResolver) invocation.getArgL(0);
                            long origId_replace = invocation.getArgJ(1);
                            int kind_replace = invocation.getArgI(2);
                            String[] projection_replace = (String[]) invocation.getArgL(3);

                            if (bridge.getTp()) {
                                start_time = System.nanoTime();
                            }
                            Cursor result_origin = android.provider.MediaStore.Images.Thumbnails.queryMiniThumbnail(cr_replace, origId_replace, kind_replace, projection_replace);
                            if (bridge.getTp()) {
                                invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                            }

                            invocation.setResult(result_origin);
                        } catch (Throwable throwable) {
                            invocation.setThrowable(throwable);
                        }
                    }
                    bridge.callAfterBridge(invocation);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    // The Cursor result follows the same resultBridge rule as the other queries.
                    return (Cursor) bridge.resultBridge(invocation);
                }

                try {
                    if (bridge.getTp()) {
                        start_time = System.nanoTime();
                    }
                    Cursor result_origin = android.provider.MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, origId, kind, projection);

                    return result_origin;
                } catch (Throwable ex_origin) {
                    throw ex_origin;
                } finally {
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }

            }


            /**
             * Queries mini thumbnails under a Uri. Unlike queryMiniThumbnail, index 1 here holds a
             * Uri rather than a long id.
             */
            public static Cursor queryMiniThumbnails(ContentResolver cr, Uri uri, int kind, String[] projection) throws Throwable {

                if (!ConfigManager.getInstance().isEnabled()) {
                    return android.provider.MediaStore.Images.Thumbnails.queryMiniThumbnails(cr, uri, kind, projection);
                }

                Object[] args_origin = new Object[]{cr, (Object) uri, (Object) kind, (Object[]) projection};
                Invocation invocation = new Invocation("android.provider.MediaStore$Images$Thumbnails.queryMiniThumbnails(android.content.ContentResolver,android.net.Uri,int,java.lang.String[])", null, args_origin);
                AopBridge bridge = AopManager.getInstance().getBridge();

                long start_time = 0;
                if (bridge.callBeforeBridge(invocation)) {
                    if (!invocation.shouldBlock()) {
                        try {
                            ContentResolver cr_replace = (ContentResolver) invocation.getArgL(0);
                            Uri uri_replace = (Uri) invocation.getArgL(1);
                            // kind, read with getArgI from index 2, is the only primitive in this
                            // overload.
                            int kind_replace = invocation.getArgI(2);
                            String[] projection_replace = (String[]) invocation.getArgL(3);

                            if (bridge.getTp()) {
                                start_time = System.nanoTime();
                            }
                            Cursor result_origin = android.provider.MediaStore.Images.Thumbnails.queryMiniThumbnails(cr_replace, uri_replace, kind_replace, projection_replace);
                            if (bridge.getTp()) {
                                invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                            }

                            invocation.setResult(result_origin);
                        } catch (Throwable throwable) {
                            invocation.setThrowable(throwable);
                        }
                    }
                    bridge.callAfterBridge(invocation);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    return (Cursor) bridge.resultBridge(invocation);
                }

                try {
                    if (bridge.getTp()) {
                        start_time = System.nanoTime();
                    }
                    Cursor result_origin = android.provider.MediaStore.Images.Thumbnails.queryMiniThumbnails(cr, uri, kind, projection);

                    return result_origin;
                } catch (Throwable ex_origin) {
                    throw ex_origin;
                } finally {
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }

            }


        }


    }

    /**
     * Video wrappers, limited to thumbnail access.
     */
    public static class Video {

        /**
         * Mirrors the image Thumbnails getThumbnail overloads but forwards to
         * android.provider.MediaStore.Video.Thumbnails.
         */
        public static class Thumbnails {

            /**
             * Fetches a video thumbnail Bitmap. The argument indexes match the image version: cr
             * 0, origId 1, kind 2 and options 3.
             */
            public static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) throws Throwable {

                if (!ConfigManager.getInstance().isEnabled()) {
                    return android.provider.MediaStore.Video.Thumbnails.getThumbnail(cr, origId, kind, options);
                }

                Object[] args_origin = new Object[]{cr, (Object) origId, (Object) kind, (Object) options};
                // The Video$Thumbnails part of this signature is what separates the call from the
                // image getThumbnail, which has identical parameter types.
                Invocation invocation = new Invocation("android.provider.MediaStore$Video$Thumbnails.getThumbnail(android.content.ContentResolver,long,int,android.graphics.BitmapFactory$Options)", null, args_origin);
                AopBridge bridge = AopManager.getInstance().getBridge();

                long start_time = 0;
                if (bridge.callBeforeBridge(invocation)) {
                    if (!invocation.shouldBlock()) {
                        try {
                            ContentResolver cr_replace = (ContentResolver) invocation.getArgL(0);
                            long origId_replace = invocation.getArgJ(1);
                            int kind_replace = invocation.getArgI(2);
                            // A null options casts to BitmapFactory.Options without error, so null
                            // reaches the platform call unchanged.
                            BitmapFactory.Options options_replace = (BitmapFactory.Options) invocation.getArgL(3);

                            if (bridge.getTp()) {
                                start_time = System.nanoTime();
                            }
                            Bitmap result_origin = android.provider.MediaStore.Video.Thumbnails.getThumbnail(cr_replace, origId_replace, kind_replace, options_replace);
                            if (bridge.getTp()) {
                                invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                            }

                            invocation.setResult(result_origin);
                        } catch (Throwable throwable) {
                            invocation.setThrowable(throwable);
                        }
                    }
                    bridge.callAfterBridge(invocation);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    return (Bitmap) bridge.resultBridge(invocation);
                }

                try {
                    if (bridge.getTp()) {
                        start_time = System.nanoTime();
                    }
                    Bitmap result_origin = android.provider.MediaStore.Video.Thumbnails.getThumbnail(cr, origId, kind, options);

                    return result_origin;
                } catch (Throwable ex_origin) {
                    throw ex_origin;
                } finally {
                    // As in the other wrappers, the fallback path records the time even when the
                    // platform call throws.
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }

            }


            /**
             * Five-argument video overload with groupId at index 2, kind at index 3 and options at
             * index 4.
             */
            public static Bitmap getThumbnail(ContentResolver cr, long origId, long groupId, int kind, BitmapFactory.Options options) throws Throwable {

                if (!ConfigManager.getInstance().isEnabled()) {
                    return android.provider.MediaStore.Video.Thumbnails.getThumbnail(cr, origId, groupId, kind, options);
                }

                Object[] args_origin = new Object[]{cr, (Object) origId, (Object) groupId, (Object) kind, (Object) options};
                Invocation invocation = new Invocation("android.provider.MediaStore$Video$Thumbnails.getThumbnail(android.content.ContentResolver,long,long,int,android.graphics.BitmapFactory$Options)", null, args_origin);
                AopBridge bridge = AopManager.getInstance().getBridge();

                long start_time = 0;
                if (bridge.callBeforeBridge(invocation)) {
                    if (!invocation.shouldBlock()) {
                        try {
                            ContentResolver cr_replace = (ContentResolver) invocation.getArgL(0);
                            long origId_replace = invocation.getArgJ(1);
                            // groupId is read as a long from index 2, and it is boxed the same way
                            // as origId at index 1.
                            long groupId_replace = invocation.getArgJ(2);
                            int kind_replace = invocation.getArgI(3);
                            BitmapFactory.Options options_replace = (BitmapFactory.Options) invocation.getArgL(4);

                            if (bridge.getTp()) {
                                start_time = System.nanoTime();
                            }
                            Bitmap result_origin = android.provider.MediaStore.Video.Thumbnails.getThumbnail(cr_replace, origId_replace, groupId_replace, kind_replace, options_replace);
                            if (bridge.getTp()) {
                                invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                            }

                            invocation.setResult(result_origin);
                        } catch (Throwable throwable) {
                            invocation.setThrowable(throwable);
                        }
                    }
                    bridge.callAfterBridge(invocation);
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    return (Bitmap) bridge.resultBridge(invocation);
                }

                try {
                    if (bridge.getTp()) {
                        start_time = System.nanoTime();
                    }
                    Bitmap result_origin = android.provider.MediaStore.Video.Thumbnails.getThumbnail(cr, origId, groupId, kind, options);

                    return result_origin;
                } catch (Throwable ex_origin) {
                    throw ex_origin;
                } finally {
                    // Converts nanoseconds to truncated microseconds. For example, a gap of
                    // 1,234,567 ns is stored as 1234.
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - start_time) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }

                }

            }


        }


    }


}
