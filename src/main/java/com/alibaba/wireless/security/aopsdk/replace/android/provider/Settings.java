/*
 * Routes calls to the static methods of the platform's android.provider.Settings Secure, System
 * and Global classes through an interception bridge, with one wrapper for each platform overload.
 * Each wrapper first asks ConfigManager whether interception is enabled and, if it is not, calls
 * the platform method directly. Otherwise it packs the arguments into an Invocation tagged with
 * the platform signature and lets the bridge's before-hook choose a path. On the hooked path the
 * real call runs inside the before/after cycle and resultBridge supplies the final value; on the
 * other path the real call runs directly with only timing around it. When getTp() is true, elapsed
 * time goes into the Invocation in microseconds and is passed to reportTimeCost.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Each nested class mirrors a platform Settings nested class, and each wrapper keeps its platform
 * counterpart's name, parameters and return type. Inside this class the simple name Settings means
 * this class and System means the nested class below. The code therefore spells out
 * android.provider.Settings and java.lang.System in full everywhere; a bare System.nanoTime()
 * would not compile here.
 */
public class Settings extends AopBridge{

	/**
     * Tip: this is a class method bridge.
     */
	public static class Secure{

		//android.provider.Settings$Secure.getFloat(android.content.ContentResolver,java.lang.String)
		public static float getFloat(ContentResolver resolver, java.lang.String name) throws Throwable{

			// With interception off, the platform method runs with no Invocation, hooks or timing.
			// Its result and any exception reach the caller unchanged, including the
			// SettingNotFoundException that the two-argument getFloat throws for a missing or
			// non-float name.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Secure.getFloat( resolver,name);
			}

			// Arguments are boxed into this array in parameter order. The index beside each one is
			// the index the typed getArg accessors read back further down, so the two must stay in
			// step if parameters are ever added.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name};

			// The signature string carries the parameter types, which is what separates this
			// overload from the three-argument getFloat below, whose string differs only by the
			// trailing float.
			Invocation invo = new Invocation("android.provider.Settings$Secure.getFloat(android.content.ContentResolver,java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			// timestamp first holds a nanoTime start value and is then overwritten with the
			// elapsed time. On the blocked path neither assignment runs, so it stays 0.
			long timestamp = 0l;

			// The boolean from callBeforeBridge picks one of two paths. True runs the full hook
			// cycle inside this if block; false falls through to the timed direct call after it,
			// where no after-hook runs.
			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    // When a before-hook has marked the invocation as blocked, the platform method is
			    // never called here and no result or throwable is set. What the caller gets then
			    // depends only on resultBridge.
			    if(!invo.shouldBlock()){
					// Arguments are read back from the Invocation rather than reused from the
					// parameters, so any replacement a before-hook made, such as a different name,
					// is what the platform call receives. A replacement of the wrong type fails
					// the cast and is caught below.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

	                      // The timer starts only after the arguments are read back, so the
	                      // measured span covers just the platform call.
	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      float ret = android.provider.Settings.Secure.getFloat( resolver, name);

	                      if(bridge.getTp()){
	                          // The nanoTime difference divided by 1000 gives whole microseconds,
	                          // truncated. For example, an elapsed 1,234,567 ns is stored as 1234.
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // setResult autoboxes the float to a Float, the type that the unboxing
	                      // cast after resultBridge expects.
	                      invo.setResult(ret);
					}catch(Throwable e){
						// Any throwable from reading arguments back or from the platform call is
						// stored on the Invocation rather than propagated, so the after-hook and
						// resultBridge still run. The caller sees only what resultBridge returns
						// or throws.
						invo.setThrowable(e);
					}
		        }

		        // The after-hook runs on both the blocked and unblocked paths. When blocked, it
		        // sees an Invocation with no outcome recorded by this method.
		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            // Cost is reported even for a blocked call. In that case this method has not
		            // assigned invokeTimeCost.
		            bridge.reportTimeCost(invo);
		        }

				// resultBridge supplies the caller's value. A non-null value must be a Float,
				// because the cast below throws ClassCastException for any other type.
				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					return ((Float)ret).floatValue();
				}
				// A null from resultBridge, as can happen when a blocked call set no result,
				// becomes 0.0f, because a primitive float cannot carry null.
				return 0.0f;
			}

			// Reached only when callBeforeBridge returned false. The original parameters are used
			// as given, not values read back from the Invocation.
			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			// try/finally lets a platform exception propagate to the caller while the elapsed time
			// is still recorded and reported, so failed calls are timed as well.
			try{
                return android.provider.Settings.Secure.getFloat(resolver, name);
			}finally{

			    if (bridge.getTp()){
			          // Same microsecond conversion as on the hooked path; the Invocation passed
			          // to reportTimeCost still holds the original arguments.
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Secure.getFloat(android.content.ContentResolver,java.lang.String,float)
		public static float getFloat(ContentResolver resolver, java.lang.String name, float value) throws Throwable{

			// The three-argument overload passes a fallback that the platform returns when the
			// name is absent or not a valid float, so unlike the two-argument form it does not
			// throw for a missing setting.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Secure.getFloat( resolver,name,value);
			}

			// value is autoboxed to a Float at index 2, which lets a before-hook replace the
			// fallback as well as the resolver and name.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name,	/* 2 */ value};

			Invocation invo = new Invocation("android.provider.Settings$Secure.getFloat(android.content.ContentResolver,java.lang.String,float)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// getArgF reads index 2 back as a primitive float. A hook that swapped the
					// fallback changes what an absent setting reads as: with a replacement of
					// 1.5f, a missing name yields 1.5f.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

			          	/* 2 */ value = invo.getArgF(2);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      // The platform call receives the values read back above, not necessarily
	                      // the caller's originals.
	                      float ret = android.provider.Settings.Secure.getFloat( resolver, name, value);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					return ((Float)ret).floatValue();
				}
				// A null outcome always becomes 0.0f here, not the fallback the caller passed in.
				// For example, a blocked call with fallback 2.0f returns 0.0f unless resultBridge
				// supplies a value.
				return 0.0f;
			}

			// Direct path: the caller's own fallback reaches the platform unchanged, because
			// nothing is read back from the Invocation.
			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                return android.provider.Settings.Secure.getFloat(resolver, name, value);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Secure.getInt(android.content.ContentResolver,java.lang.String)
		public static int getInt(ContentResolver resolver, java.lang.String name) throws Throwable{

			// The two-argument getInt throws SettingNotFoundException when the name is missing or
			// not an integer. With interception off, the exception reaches the caller straight
			// away.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Secure.getInt( resolver,name);
			}

			// Two elements only, so any getArg index other than 0 or 1 has nothing to read for
			// this overload.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name};

			Invocation invo = new Invocation("android.provider.Settings$Secure.getInt(android.content.ContentResolver,java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// With interception on, a SettingNotFoundException from this block is caught
					// below and stored on the Invocation, so whether the caller sees it depends on
					// resultBridge.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      int ret = android.provider.Settings.Secure.getInt( resolver, name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The int is autoboxed to an Integer, matching the cast applied to the
	                      // resultBridge value.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// A non-null result must be an Integer. A Long or String set by a hook would
					// fail this cast with ClassCastException.
					return ((Integer)ret).intValue();
				}
				// A null outcome becomes 0, which the caller cannot tell apart from a stored
				// setting whose value is 0.
				return 0;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Exceptions here, including SettingNotFoundException, propagate to the caller
                // after the finally block has reported timing.
                return android.provider.Settings.Secure.getInt(resolver, name);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Secure.getInt(android.content.ContentResolver,java.lang.String,int)
		public static int getInt(ContentResolver resolver, java.lang.String name, int value) throws Throwable{

			// The fallback int makes the platform return that value for an absent or non-integer
			// name instead of throwing.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Secure.getInt( resolver,name,value);
			}

			// The int fallback is autoboxed to an Integer at index 2.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name,	/* 2 */ value};

			Invocation invo = new Invocation("android.provider.Settings$Secure.getInt(android.content.ContentResolver,java.lang.String,int)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// getArgI reads index 2 back as an int, so a hook can change the fallback. If
					// it swaps 0 for -1, a missing setting reads as -1.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

			          	/* 2 */ value = invo.getArgI(2);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      int ret = android.provider.Settings.Secure.getInt( resolver, name, value);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // Only the platform's int reaches setResult. The caller's fallback is
	                      // not stored separately, so an after-hook cannot tell from the result
	                      // alone whether the fallback was used.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					return ((Integer)ret).intValue();
				}
				// On a null outcome the result is 0, regardless of the fallback the caller
				// supplied.
				return 0;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // The unhooked path passes the caller's fallback directly, so a missing setting
                // yields exactly that value.
                return android.provider.Settings.Secure.getInt(resolver, name, value);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Secure.getLong(android.content.ContentResolver,java.lang.String)
		public static long getLong(ContentResolver resolver, java.lang.String name) throws Throwable{

			// The two-argument getLong throws SettingNotFoundException for a missing or non-long
			// name; only the fallback overload below avoids that.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Secure.getLong( resolver,name);
			}

			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name};

			// The signature names getLong with two parameters, separating it from the
			// three-argument form whose string ends in long.
			Invocation invo = new Invocation("android.provider.Settings$Secure.getLong(android.content.ContentResolver,java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// Both arguments are read back as objects and cast. A null name set by a hook
					// passes the cast, because casting null never fails.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      long ret = android.provider.Settings.Secure.getLong( resolver, name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The long is autoboxed to a Long here, the only type the final cast
	                      // accepts.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// A non-null result must be a Long. An Integer put there by a hook would not
					// be widened automatically; the cast throws.
					return ((Long)ret).longValue();
				}
				// A null outcome yields 0L.
				return 0L;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Failures on this path, such as SettingNotFoundException, leave the method
                // through the finally block after timing is reported.
                return android.provider.Settings.Secure.getLong(resolver, name);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Secure.getLong(android.content.ContentResolver,java.lang.String,long)
		public static long getLong(ContentResolver resolver, java.lang.String name, long value) throws Throwable{

			// With a long fallback, an absent or non-long name returns the fallback rather than
			// throwing.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Secure.getLong( resolver,name,value);
			}

			// The fallback is stored at index 2 as a Long.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name,	/* 2 */ value};

			Invocation invo = new Invocation("android.provider.Settings$Secure.getLong(android.content.ContentResolver,java.lang.String,long)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// getArgJ reads index 2 back as a long, so a hook-adjusted fallback is what
					// the platform receives.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

			          	/* 2 */ value = invo.getArgJ(2);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      long ret = android.provider.Settings.Secure.getLong( resolver, name, value);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The result recorded is whatever the platform returned for the
	                      // read-back arguments, possibly the hook's fallback.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					return ((Long)ret).longValue();
				}
				// A null outcome maps to 0L, not to the caller's fallback.
				return 0L;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // The direct path passes the original fallback unchanged.
                return android.provider.Settings.Secure.getLong(resolver, name, value);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Secure.getString(android.content.ContentResolver,java.lang.String)
		public static java.lang.String getString(ContentResolver resolver, java.lang.String name) throws Throwable{

			// The platform's getString returns null for an absent name rather than throwing, so
			// null is an ordinary result throughout this wrapper.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Secure.getString( resolver,name);
			}

			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name};

			Invocation invo = new Invocation("android.provider.Settings$Secure.getString(android.content.ContentResolver,java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// Resolver and name are reread so that a before-hook can redirect the lookup,
					// for example to a different key.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      java.lang.String ret = android.provider.Settings.Secure.getString( resolver, name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // A null string from the platform is stored as a null result; setResult
	                      // needs no boxing for reference types.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				// The cast passes null and any String straight through, so no default is needed. A
				// non-String value from resultBridge throws ClassCastException.
				return (java.lang.String)ret;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			// The platform's value is held in ret before returning so that the finally block runs
			// after it is obtained and before the caller receives it.
			try{
				java.lang.String ret =
					android.provider.Settings.Secure.getString(resolver, name);
				return ret;
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Secure.getUriFor(java.lang.String)
		public static android.net.Uri getUriFor(java.lang.String name) throws Throwable{

			// getUriFor takes only a name and no resolver, so this wrapper never touches a
			// ContentResolver.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Secure.getUriFor( name);
			}

			// A single element: the name at index 0.
			Object[] args = new Object[]{ /* 0 */ name};

			Invocation invo = new Invocation("android.provider.Settings$Secure.getUriFor(java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// A hook may replace the name, so the Uri built below reflects the
					// replacement.
					try{
			          	/* 0 */ name = (java.lang.String)invo.getArgL(0);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      android.net.Uri ret = android.provider.Settings.Secure.getUriFor( name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The Uri is stored as is; a null Uri is recorded as a null result.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				// Whatever resultBridge returns is cast to Uri. Null passes through, and a non-Uri
				// value throws ClassCastException.
				return (android.net.Uri)ret;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
				// On the direct path the Uri built from the caller's own name is returned.
				android.net.Uri ret =
					android.provider.Settings.Secure.getUriFor(name);
				return ret;
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

	}

	/**
     * Tip: this is a class method bridge.
     */
	public static class System{

		//android.provider.Settings$System.canWrite(android.content.Context)
		public static boolean canWrite(Context context) throws Throwable{

			// canWrite takes a Context instead of a ContentResolver; with interception off, the
			// platform's answer is returned directly.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.canWrite( context);
			}

			// The Context goes into index 0, the only argument a hook can replace for this call.
			Object[] args = new Object[]{ /* 0 */ context};

			Invocation invo = new Invocation("android.provider.Settings$System.canWrite(android.content.Context)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// The Context read back from index 0 must be a Context; anything else fails
					// the cast and is stored as the throwable.
					try{
			          	/* 0 */ context = (Context)invo.getArgL(0);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      boolean ret = android.provider.Settings.System.canWrite( context);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The boolean is autoboxed to a Boolean for the final cast.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// A non-null result must be a Boolean.
					return ((Boolean)ret).booleanValue();
				}
				// A null outcome, such as from a blocked call with no result set, reports false,
				// so the caller is told it cannot write system settings.
				return false;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // On the direct path the platform's permission answer is returned and timed.
                return android.provider.Settings.System.canWrite(context);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.getConfiguration(android.content.ContentResolver,android.content.res.Configuration)
		public static void getConfiguration(ContentResolver resolver, Configuration configuration) throws Throwable{

			// The void platform method fills the Configuration passed in, so this early return has
			// no value to pass back; the caller's object already holds the output.
			if(!ConfigManager.getInstance().isEnabled()){
				android.provider.Settings.System.getConfiguration( resolver,configuration);
				return ;
			}

			// Both the resolver and the Configuration object go into the array by reference, so a
			// hook can inspect or replace the object the platform will fill.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ configuration};

			Invocation invo = new Invocation("android.provider.Settings$System.getConfiguration(android.content.ContentResolver,android.content.res.Configuration)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// If a before-hook replaces index 1 with another Configuration, the platform
					// fills that replacement, and the caller's own Configuration is left
					// untouched.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ configuration = (android.content.res.Configuration)invo.getArgL(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      android.provider.Settings.System.getConfiguration( resolver, configuration);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // A null result is recorded because the platform method returns nothing;
	                      // the filled Configuration carries the actual output.
	                      invo.setResult(null);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				// resultBridgeV is the void-path counterpart of resultBridge. Nothing from it
				// reaches the caller, so any output a hook wants to give must go through the
				// Configuration object itself.
				bridge.resultBridgeV(invo);

				return;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // The direct path fills the caller's Configuration in place, and the finally block
                // reports timing even if filling fails.
                android.provider.Settings.System.getConfiguration(resolver, configuration);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.getFloat(android.content.ContentResolver,java.lang.String)
		public static float getFloat(ContentResolver resolver, java.lang.String name) throws Throwable{

			// System.getFloat with two arguments throws SettingNotFoundException for a missing or
			// non-float name; with interception off, that reaches the caller directly.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.getFloat( resolver,name);
			}

			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name};

			// Same shape as the Secure form but tagged with System in the signature, so hooks can
			// treat the two settings tables separately.
			Invocation invo = new Invocation("android.provider.Settings$System.getFloat(android.content.ContentResolver,java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// Reading back resolver and name lets a before-hook point the read at a
					// different resolver or key.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      float ret = android.provider.Settings.System.getFloat( resolver, name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The result is boxed to Float, the type the cast below expects.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// Only a Float passes this cast.
					return ((Float)ret).floatValue();
				}
				// A null outcome becomes 0.0f.
				return 0.0f;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Direct path: exceptions propagate to the caller once the finally block has
                // recorded and reported the elapsed time.
                return android.provider.Settings.System.getFloat(resolver, name);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.getFloat(android.content.ContentResolver,java.lang.String,float)
		public static float getFloat(ContentResolver resolver, java.lang.String name, float value) throws Throwable{

			// With the float fallback, a missing or invalid name returns the fallback instead of
			// throwing.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.getFloat( resolver,name,value);
			}

			// The fallback sits at index 2 as a Float.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name,	/* 2 */ value};

			Invocation invo = new Invocation("android.provider.Settings$System.getFloat(android.content.ContentResolver,java.lang.String,float)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// getArgF reads the possibly replaced fallback back as a float.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

			          	/* 2 */ value = invo.getArgF(2);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      float ret = android.provider.Settings.System.getFloat( resolver, name, value);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // Only the platform's float is recorded; the fallback stays visible in
	                      // the Invocation's arguments.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					return ((Float)ret).floatValue();
				}
				// A null outcome yields 0.0f, even if the caller's fallback was something else,
				// such as 3.0f.
				return 0.0f;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // The caller's original fallback is used on this path.
                return android.provider.Settings.System.getFloat(resolver, name, value);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.getInt(android.content.ContentResolver,java.lang.String)
		public static int getInt(ContentResolver resolver, java.lang.String name) throws Throwable{

			// Two-argument System.getInt throws SettingNotFoundException for a missing or
			// non-integer name.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.getInt( resolver,name);
			}

			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name};

			// The signature ends after the name parameter, marking the overload that has no
			// fallback.
			Invocation invo = new Invocation("android.provider.Settings$System.getInt(android.content.ContentResolver,java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// Casts on the read-back arguments can fail; any such failure is stored as the
					// throwable, not thrown from here.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      int ret = android.provider.Settings.System.getInt( resolver, name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The int is stored boxed as an Integer.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// The result must be an Integer to pass this cast.
					return ((Integer)ret).intValue();
				}
				// A null outcome becomes 0.
				return 0;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Direct call; SettingNotFoundException propagates after timing is reported.
                return android.provider.Settings.System.getInt(resolver, name);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.getInt(android.content.ContentResolver,java.lang.String,int)
		public static int getInt(ContentResolver resolver, java.lang.String name, int value) throws Throwable{

			// With an int fallback the platform returns that value for a missing name.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.getInt( resolver,name,value);
			}

			// The int fallback is boxed to an Integer at index 2.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name,	/* 2 */ value};

			Invocation invo = new Invocation("android.provider.Settings$System.getInt(android.content.ContentResolver,java.lang.String,int)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// getArgI supplies the fallback the platform sees, which a hook may have
					// changed.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

			          	/* 2 */ value = invo.getArgI(2);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      int ret = android.provider.Settings.System.getInt( resolver, name, value);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // Only the platform's int is recorded as the result.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					return ((Integer)ret).intValue();
				}
				// A null outcome becomes 0 rather than the caller's fallback.
				return 0;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // The caller's fallback goes to the platform unchanged on this path.
                return android.provider.Settings.System.getInt(resolver, name, value);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.getLong(android.content.ContentResolver,java.lang.String)
		public static long getLong(ContentResolver resolver, java.lang.String name) throws Throwable{

			// Two-argument System.getLong throws SettingNotFoundException when the name is missing
			// or not a long.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.getLong( resolver,name);
			}

			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name};

			// The signature string marks the two-parameter getLong of the System table.
			Invocation invo = new Invocation("android.provider.Settings$System.getLong(android.content.ContentResolver,java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// Resolver and name come back from the Invocation so hook replacements take
					// effect.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      long ret = android.provider.Settings.System.getLong( resolver, name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The long is stored boxed as a Long.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// A non-null result must be a Long.
					return ((Long)ret).longValue();
				}
				// A null outcome becomes 0L.
				return 0L;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Direct path: the platform's long is returned, and any exception leaves after
                // timing is reported.
                return android.provider.Settings.System.getLong(resolver, name);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.getLong(android.content.ContentResolver,java.lang.String,long)
		public static long getLong(ContentResolver resolver, java.lang.String name, long value) throws Throwable{

			// With a long fallback the platform returns it for an absent or non-long name.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.getLong( resolver,name,value);
			}

			// The fallback is boxed to a Long at index 2.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name,	/* 2 */ value};

			Invocation invo = new Invocation("android.provider.Settings$System.getLong(android.content.ContentResolver,java.lang.String,long)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// getArgJ returns the long at index 2, possibly replaced by a hook.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

			          	/* 2 */ value = invo.getArgJ(2);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      long ret = android.provider.Settings.System.getLong( resolver, name, value);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The recorded result is the platform's long for the read-back
	                      // arguments.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					return ((Long)ret).longValue();
				}
				// A null outcome maps to 0L, ignoring the fallback.
				return 0L;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // The caller's fallback reaches the platform untouched here.
                return android.provider.Settings.System.getLong(resolver, name, value);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.getShowGTalkServiceStatus(android.content.ContentResolver)
		public static boolean getShowGTalkServiceStatus(ContentResolver resolver) throws Throwable{

			// This wrapper takes only a resolver, and the platform call returns a boolean.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.getShowGTalkServiceStatus( resolver);
			}

			// One element: the resolver at index 0.
			Object[] args = new Object[]{ /* 0 */ resolver};

			Invocation invo = new Invocation("android.provider.Settings$System.getShowGTalkServiceStatus(android.content.ContentResolver)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// The resolver is reread so that a hook can substitute it.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      boolean ret = android.provider.Settings.System.getShowGTalkServiceStatus( resolver);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The boolean is boxed to a Boolean for the cast after resultBridge.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// A non-null result must be a Boolean.
					return ((Boolean)ret).booleanValue();
				}
				// A null outcome is reported as false.
				return false;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Direct path: the platform's boolean is returned after timing is recorded.
                return android.provider.Settings.System.getShowGTalkServiceStatus(resolver);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.getString(android.content.ContentResolver,java.lang.String)
		public static java.lang.String getString(ContentResolver resolver, java.lang.String name) throws Throwable{

			// System.getString returns null for a missing name, so null is a normal result and is
			// passed through unchanged.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.getString( resolver,name);
			}

			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name};

			// The signature tags this as the System table's getString, distinct from the Secure
			// and Global forms.
			Invocation invo = new Invocation("android.provider.Settings$System.getString(android.content.ContentResolver,java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// The name read back here decides which key the platform looks up.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      java.lang.String ret = android.provider.Settings.System.getString( resolver, name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // A null string is stored as a null result.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				// The cast accepts null or a String; any other type throws.
				return (java.lang.String)ret;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
				// ret is held so that the finally block runs before the caller receives the value.
				java.lang.String ret =
					android.provider.Settings.System.getString(resolver, name);
				return ret;
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.getUriFor(java.lang.String)
		public static android.net.Uri getUriFor(java.lang.String name) throws Throwable{

			// Only a name is needed to build the Uri; no resolver is involved.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.getUriFor( name);
			}

			// A single element, the name, at index 0.
			Object[] args = new Object[]{ /* 0 */ name};

			Invocation invo = new Invocation("android.provider.Settings$System.getUriFor(java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// A replacement name from a hook changes the Uri produced.
					try{
			          	/* 0 */ name = (java.lang.String)invo.getArgL(0);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      android.net.Uri ret = android.provider.Settings.System.getUriFor( name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // A null Uri is stored as a null result.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				// Null passes this cast; a non-Uri value throws ClassCastException.
				return (android.net.Uri)ret;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
				// The Uri built from the caller's own name is returned on this path.
				android.net.Uri ret =
					android.provider.Settings.System.getUriFor(name);
				return ret;
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.putConfiguration(android.content.ContentResolver,android.content.res.Configuration)
		public static boolean putConfiguration(ContentResolver resolver, Configuration configuration) throws Throwable{

			// putConfiguration writes settings taken from the Configuration and returns a boolean
			// success flag.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.putConfiguration( resolver,configuration);
			}

			// The Configuration is stored by reference, so a hook can inspect or replace the
			// values about to be written.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ configuration};

			Invocation invo = new Invocation("android.provider.Settings$System.putConfiguration(android.content.ContentResolver,android.content.res.Configuration)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// A replacement Configuration at index 1 is what gets written, not the
					// caller's object.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ configuration = (android.content.res.Configuration)invo.getArgL(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      // This is the only place on the hooked path where the write happens; a
	                      // blocked call never reaches it.
	                      boolean ret = android.provider.Settings.System.putConfiguration( resolver, configuration);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The success flag is boxed to a Boolean.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// A non-null result must be a Boolean.
					return ((Boolean)ret).booleanValue();
				}
				// A null outcome returns false, so a blocked write, which this method never
				// performed, appears to the caller as a failed write.
				return false;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Direct write; its success flag is returned after timing is recorded.
                return android.provider.Settings.System.putConfiguration(resolver, configuration);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.putFloat(android.content.ContentResolver,java.lang.String,float)
		public static boolean putFloat(ContentResolver resolver, java.lang.String name, float value) throws Throwable{

			// putFloat writes a float under the name and returns whether the write succeeded.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.putFloat( resolver,name,value);
			}

			// The value to write is boxed to a Float at index 2, so a hook can change what is
			// stored.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name,	/* 2 */ value};

			Invocation invo = new Invocation("android.provider.Settings$System.putFloat(android.content.ContentResolver,java.lang.String,float)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// getArgF returns the value to write. If a hook sets it to 0.5f, 0.5f is
					// stored, whatever the caller passed.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

			          	/* 2 */ value = invo.getArgF(2);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      boolean ret = android.provider.Settings.System.putFloat( resolver, name, value);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The platform's success flag is recorded.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// A non-null result must be a Boolean.
					return ((Boolean)ret).booleanValue();
				}
				// A null outcome reports false; a blocked call writes nothing.
				return false;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // The caller's value is written unchanged on this path.
                return android.provider.Settings.System.putFloat(resolver, name, value);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.putInt(android.content.ContentResolver,java.lang.String,int)
		public static boolean putInt(ContentResolver resolver, java.lang.String name, int value) throws Throwable{

			// putInt writes an int under the name and returns a success flag.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.putInt( resolver,name,value);
			}

			// The int to write is boxed to an Integer at index 2.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name,	/* 2 */ value};

			Invocation invo = new Invocation("android.provider.Settings$System.putInt(android.content.ContentResolver,java.lang.String,int)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// getArgI supplies the int actually written, which may be a hook's
					// replacement.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

			          	/* 2 */ value = invo.getArgI(2);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      boolean ret = android.provider.Settings.System.putInt( resolver, name, value);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The success flag is stored boxed.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// A non-null result must be a Boolean.
					return ((Boolean)ret).booleanValue();
				}
				// A null outcome reports failure with false.
				return false;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Direct write with the caller's int.
                return android.provider.Settings.System.putInt(resolver, name, value);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.putLong(android.content.ContentResolver,java.lang.String,long)
		public static boolean putLong(ContentResolver resolver, java.lang.String name, long value) throws Throwable{

			// putLong writes a long under the name and returns a success flag.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.putLong( resolver,name,value);
			}

			// The long to write is boxed to a Long at index 2.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name,	/* 2 */ value};

			Invocation invo = new Invocation("android.provider.Settings$System.putLong(android.content.ContentResolver,java.lang.String,long)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// getArgJ supplies the long actually written.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

			          	/* 2 */ value = invo.getArgJ(2);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      boolean ret = android.provider.Settings.System.putLong( resolver, name, value);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The platform's success flag is recorded.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// A non-null result must be a Boolean.
					return ((Boolean)ret).booleanValue();
				}
				// A null outcome returns false.
				return false;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Direct write with the caller's long.
                return android.provider.Settings.System.putLong(resolver, name, value);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.putString(android.content.ContentResolver,java.lang.String,java.lang.String)
		public static boolean putString(ContentResolver resolver, java.lang.String name, java.lang.String value) throws Throwable{

			// putString writes a string under the name and returns a success flag.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.System.putString( resolver,name,value);
			}

			// All three arguments are references; the value string sits at index 2.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name,	/* 2 */ value};

			Invocation invo = new Invocation("android.provider.Settings$System.putString(android.content.ContentResolver,java.lang.String,java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// The value is read back with the generic object accessor and cast to String,
					// so a hook may supply null; the cast does not reject it.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

			          	/* 2 */ value = (java.lang.String)invo.getArgL(2);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      boolean ret = android.provider.Settings.System.putString( resolver, name, value);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // The success flag is stored boxed.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// A non-null result must be a Boolean.
					return ((Boolean)ret).booleanValue();
				}
				// A null outcome reports false; a blocked call writes nothing.
				return false;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Direct write with the caller's string.
                return android.provider.Settings.System.putString(resolver, name, value);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$System.setShowGTalkServiceStatus(android.content.ContentResolver,boolean)
		public static void setShowGTalkServiceStatus(ContentResolver resolver, boolean show) throws Throwable{

			// This void wrapper returns as soon as the direct platform call completes when
			// interception is off.
			if(!ConfigManager.getInstance().isEnabled()){
				android.provider.Settings.System.setShowGTalkServiceStatus( resolver,show);
				return ;
			}

			// The boolean flag is boxed to a Boolean at index 1.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ show};

			Invocation invo = new Invocation("android.provider.Settings$System.setShowGTalkServiceStatus(android.content.ContentResolver,boolean)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// getArgZ reads index 1 back as a primitive boolean, so a hook can flip the
					// flag before the platform sees it.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ show = invo.getArgZ(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      android.provider.Settings.System.setShowGTalkServiceStatus( resolver, show);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // A null result is recorded because the platform method returns nothing.
	                      invo.setResult(null);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				// The void outcome goes through resultBridgeV; nothing from it is returned to the
				// caller.
				bridge.resultBridgeV(invo);

				return;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Direct call with the caller's flag; the finally block still reports timing if it
                // throws.
                android.provider.Settings.System.setShowGTalkServiceStatus(resolver, show);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

	}

	/**
     * Tip: this is a class method bridge.
     */
	public static class Global{

		//android.provider.Settings$Global.getFloat(android.content.ContentResolver,java.lang.String)
		public static float getFloat(ContentResolver resolver, java.lang.String name) throws Throwable{

			// Global.getFloat with two arguments throws SettingNotFoundException for a missing or
			// non-float name; with interception off, that reaches the caller directly.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Global.getFloat( resolver,name);
			}

			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name};

			// The Global tag in the signature lets hooks tell this table apart from Secure and
			// System.
			Invocation invo = new Invocation("android.provider.Settings$Global.getFloat(android.content.ContentResolver,java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// Resolver and name are reread so that hook replacements are used.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      float ret = android.provider.Settings.Global.getFloat( resolver, name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // Stored boxed as a Float.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// The result must be a Float to pass this cast.
					return ((Float)ret).floatValue();
				}
				// A null outcome becomes 0.0f.
				return 0.0f;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Direct path; exceptions propagate after timing is reported.
                return android.provider.Settings.Global.getFloat(resolver, name);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Global.getFloat(android.content.ContentResolver,java.lang.String,float)
		public static float getFloat(ContentResolver resolver, java.lang.String name, float value) throws Throwable{

			// The float fallback is returned by the platform for an absent or invalid name.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Global.getFloat( resolver,name,value);
			}

			// The fallback is boxed to a Float at index 2.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name,	/* 2 */ value};

			Invocation invo = new Invocation("android.provider.Settings$Global.getFloat(android.content.ContentResolver,java.lang.String,float)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// getArgF gives back the possibly replaced fallback.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

			          	/* 2 */ value = invo.getArgF(2);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      float ret = android.provider.Settings.Global.getFloat( resolver, name, value);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // Only the platform's float is stored as the result.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					return ((Float)ret).floatValue();
				}
				// A null outcome yields 0.0f, not the fallback.
				return 0.0f;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // The caller's fallback is passed through unchanged here.
                return android.provider.Settings.Global.getFloat(resolver, name, value);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Global.getInt(android.content.ContentResolver,java.lang.String)
		public static int getInt(ContentResolver resolver, java.lang.String name) throws Throwable{

			// Two-argument Global.getInt throws SettingNotFoundException for a missing or
			// non-integer name.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Global.getInt( resolver,name);
			}

			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name};

			// The signature marks the Global getInt without a fallback.
			Invocation invo = new Invocation("android.provider.Settings$Global.getInt(android.content.ContentResolver,java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// A failed cast or a SettingNotFoundException inside this block is stored on
					// the Invocation.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      int ret = android.provider.Settings.Global.getInt( resolver, name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // Stored boxed as an Integer.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// A non-null result must be an Integer.
					return ((Integer)ret).intValue();
				}
				// A null outcome becomes 0.
				return 0;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Direct call; exceptions leave after the finally block.
                return android.provider.Settings.Global.getInt(resolver, name);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Global.getInt(android.content.ContentResolver,java.lang.String,int)
		public static int getInt(ContentResolver resolver, java.lang.String name, int value) throws Throwable{

			// The int fallback is returned for an absent or non-integer name.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Global.getInt( resolver,name,value);
			}

			// The fallback is boxed to an Integer at index 2.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name,	/* 2 */ value};

			Invocation invo = new Invocation("android.provider.Settings$Global.getInt(android.content.ContentResolver,java.lang.String,int)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// getArgI supplies the fallback that the platform call uses.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

			          	/* 2 */ value = invo.getArgI(2);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      int ret = android.provider.Settings.Global.getInt( resolver, name, value);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // Only the platform's int is recorded.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					return ((Integer)ret).intValue();
				}
				// A null outcome becomes 0, regardless of the fallback.
				return 0;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // The caller's fallback is used unchanged on this path.
                return android.provider.Settings.Global.getInt(resolver, name, value);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Global.getLong(android.content.ContentResolver,java.lang.String)
		public static long getLong(ContentResolver resolver, java.lang.String name) throws Throwable{

			// Two-argument Global.getLong throws SettingNotFoundException when the name is missing
			// or not a long.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Global.getLong( resolver,name);
			}

			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name};

			// The signature marks the Global getLong without a fallback.
			Invocation invo = new Invocation("android.provider.Settings$Global.getLong(android.content.ContentResolver,java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// Read-back arguments carry any hook replacements into the platform call.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      long ret = android.provider.Settings.Global.getLong( resolver, name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // Stored boxed as a Long.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					// A non-null result must be a Long.
					return ((Long)ret).longValue();
				}
				// A null outcome becomes 0L.
				return 0L;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // Direct call; exceptions propagate after timing.
                return android.provider.Settings.Global.getLong(resolver, name);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Global.getLong(android.content.ContentResolver,java.lang.String,long)
		public static long getLong(ContentResolver resolver, java.lang.String name, long value) throws Throwable{

			// The long fallback is returned for an absent or non-long name.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Global.getLong( resolver,name,value);
			}

			// The fallback is boxed to a Long at index 2.
			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name,	/* 2 */ value};

			Invocation invo = new Invocation("android.provider.Settings$Global.getLong(android.content.ContentResolver,java.lang.String,long)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// getArgJ returns the fallback the platform will use.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

			          	/* 2 */ value = invo.getArgJ(2);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      long ret = android.provider.Settings.Global.getLong( resolver, name, value);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // Only the platform's long is recorded.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				if(ret != null){
					return ((Long)ret).longValue();
				}
				// A null outcome maps to 0L, not the fallback.
				return 0L;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
                // The caller's fallback goes through unchanged.
                return android.provider.Settings.Global.getLong(resolver, name, value);
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Global.getString(android.content.ContentResolver,java.lang.String)
		public static java.lang.String getString(ContentResolver resolver, java.lang.String name) throws Throwable{

			// Global.getString returns null for a missing name, so null passes through as a normal
			// value.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Global.getString( resolver,name);
			}

			Object[] args = new Object[]{ /* 0 */ resolver,	/* 1 */ name};

			// The signature marks the Global table's getString.
			Invocation invo = new Invocation("android.provider.Settings$Global.getString(android.content.ContentResolver,java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// The name read back here is the key actually looked up.
					try{
			          	/* 0 */ resolver = (ContentResolver)invo.getArgL(0);

			          	/* 1 */ name = (java.lang.String)invo.getArgL(1);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      java.lang.String ret = android.provider.Settings.Global.getString( resolver, name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // A null string is stored as a null result.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				// Null or a String passes this cast; other types throw.
				return (java.lang.String)ret;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
				// ret is held so that the finally block runs before the value is returned.
				java.lang.String ret =
					android.provider.Settings.Global.getString(resolver, name);
				return ret;
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

		//android.provider.Settings$Global.getUriFor(java.lang.String)
		public static android.net.Uri getUriFor(java.lang.String name) throws Throwable{

			// getUriFor needs only the name; no resolver is used.
			if(!ConfigManager.getInstance().isEnabled()){
				return android.provider.Settings.Global.getUriFor( name);
			}

			// A single element, the name, at index 0.
			Object[] args = new Object[]{ /* 0 */ name};

			Invocation invo = new Invocation("android.provider.Settings$Global.getUriFor(java.lang.String)", null, args);

			AopBridge bridge = AopManager.getInstance().getBridge();
			long timestamp = 0l;

			boolean result = bridge.callBeforeBridge(invo);
			if(result){
			    if(!invo.shouldBlock()){
					// A hook's replacement name changes the Uri produced.
					try{
			          	/* 0 */ name = (java.lang.String)invo.getArgL(0);

	                      if(bridge.getTp()){
	                          timestamp = java.lang.System.nanoTime();
	                      }

	                      android.net.Uri ret = android.provider.Settings.Global.getUriFor( name);

	                      if(bridge.getTp()){
	                          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
	                          invo.invokeTimeCost = timestamp;
	                      }

	                      // A null Uri is recorded as a null result.
	                      invo.setResult(ret);
					}catch(Throwable e){
						invo.setThrowable(e);
					}
		        }

		        bridge.callAfterBridge(invo);
		        if (bridge.getTp()){
		            bridge.reportTimeCost(invo);
		        }

				Object ret = bridge.resultBridge(invo);
				// Null passes through this cast; a non-Uri value throws ClassCastException.
				return (android.net.Uri)ret;
			}

			if (bridge.getTp()){
	          	timestamp = java.lang.System.nanoTime();
	      	}

			try{
				// The Uri built from the caller's name is returned after timing is recorded.
				android.net.Uri ret =
					android.provider.Settings.Global.getUriFor(name);
				return ret;
			}finally{

			    if (bridge.getTp()){
			          timestamp = (java.lang.System.nanoTime() - timestamp) / 1000;
			          invo.invokeTimeCost = timestamp;
			      }

			    if (bridge.getTp()){
	                bridge.reportTimeCost(invo);
	            }
			}
		}

	}

}
