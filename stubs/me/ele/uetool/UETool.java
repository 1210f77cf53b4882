// Stand-in for UETool, a debug-build view inspector (outside library, not served): not rebuilt; it has no menu, so the debug menu's entry takes its "debug builds only" path.
package me.ele.uetool;

public class UETool {
}
