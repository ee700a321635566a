/*
 * Routes every decoding, measuring and conversion call to one of two backends that are created
 * together and kept for the object's lifetime: a ColorFinder as the primary decoder and a
 * SecondaryDecoder. Every routed method makes the same choice. If mode is 1, it uses the primary.
 * Otherwise it uses the secondary when AppController reports agent mode at that moment, and falls
 * back to the primary in every other case. Only decodeWithMode writes mode, so calling it changes
 * how every later call is routed. Most methods run the inherited checkDestroyException before
 * choosing a backend.
 */
package app.util;

import android.graphics.Bitmap;

public class BarcodeDecoderFacade extends BaseDecoder implements Decoder {

    /**
     * Default backend. It serves every call unless mode differs from 1 and agent mode is on, and
     * it is the only target of the Bitmap, prefix and postfix decode overload.
     */
    ColorFinder primaryDecoder;
    /**
     * Chosen only when mode is not 1 and AppController reports agent mode at the moment of the
     * call.
     */
    SecondaryDecoder secondaryDecoder;

    /**
     * Routing override written only by decodeWithMode. It starts at 0, so until that method runs,
     * routing follows agent mode alone. Example: after decodeWithMode(s, 1) every call goes to the
     * primary even in agent mode, and after decodeWithMode(s, 2) agent mode decides again.
     */
    private int mode;

    /**
     * Both backends are built up front, so each facade owns its own pair and a change of agent
     * mode never has to create one during a call.
     */
    public BarcodeDecoderFacade() {

        primaryDecoder = new ColorFinder();
        secondaryDecoder = new SecondaryDecoder();

    }

    /**
     * The flag is read on every call and never cached, so a change to agent mode redirects the
     * very next call. It also means the steps of a multi-call sequence can land on different
     * backends if the flag changes between them.
     */
    private boolean useSecondaryDecoder() {
        return AppController.getInstance().isAgentMode();
    }

    // Mode 1 always routes calls to the primary decoder.
    private boolean isPrimaryMode() {
        return mode==1;
    }

    @Override
    public void dispose() {
        // Only BaseDecoder's dispose runs here; neither backend is released by this method.
        super.dispose();
    }

    public int decode(String srctype, float photoid, int srcleft, int srctop, int srcright, int srcbottom) {
        // The inherited destroy check runs before routing, so whatever it enforces applies no
        // matter which backend would have been chosen.
        checkDestroyException();
        // Mode 1 is tested before agent mode, so it overrides agent mode. The final primary call
        // covers every other combination.
        if (isPrimaryMode()) {
            return primaryDecoder.decode(srctype, photoid, srcleft, srctop, srcright, srcbottom);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(srctype, photoid, srcleft, srctop, srcright, srcbottom);
        }
        // Reached when mode is not 1 and agent mode is off. The target is the same as in the
        // mode-1 branch, so both paths give identical results.
        return primaryDecoder.decode(srctype, photoid, srcleft, srctop, srcright, srcbottom);
    }

    /**
     * Same three-way routing as the other overloads. Only the argument list and the int return
     * type differ, and the backend's value is returned untouched.
     */
    public int decode(String srctype, int width, int height) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.decode(srctype, width, height);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(srctype, width, height);
        }
        return primaryDecoder.decode(srctype, width, height);
    }

    public int decode(String srctype, String setup, float photoid, int srcleft, int srctop, int srcright, int srcbottom) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.cmpColor(srctype, setup, photoid, srcleft, srctop, srcright, srcbottom);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.cmpColor(srctype, setup, photoid, srcleft, srctop, srcright, srcbottom);
        }
        return primaryDecoder.cmpColor(srctype, setup, photoid, srcleft, srctop, srcright, srcbottom);
    }

    /**
     * The Bitmap comes straight from whichever backend was chosen; the facade does not copy, scale
     * or inspect it.
     */
    public Bitmap decode(String srctype, int width, int height, int left, int top, int mark) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.decode(srctype, width, height, left, top, mark);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(srctype, width, height, left, top, mark);
        }
        return primaryDecoder.decode(srctype, width, height, left, top, mark);
    }

    /**
     * This overload takes no source-type string, only a rectangle and sizefactor. It is still
     * routed by mode and agent mode like the rest.
     */
    public String decode(int srcleft, int srctop, int srcright, int srcbottom, int sizefactor) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.decode(srcleft, srctop, srcright, srcbottom, sizefactor);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(srcleft, srctop, srcright, srcbottom, sizefactor);
        }
        return primaryDecoder.decode(srcleft, srctop, srcright, srcbottom, sizefactor);
    }

    /**
     * Unlike most overloads, this one skips checkDestroyException and goes straight to routing.
     */
    public String decode(Bitmap bitmap) {
        if (isPrimaryMode()) {
            return primaryDecoder.decode(bitmap);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(bitmap);
        }
        return primaryDecoder.decode(bitmap);
    }

    public String decode(String source, float convertratio, float convertoffset, String srctype, int srcleft, int srctop, int srcright) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.decode(source, convertratio, convertoffset, srctype, srcleft, srctop, srcright);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(source, convertratio, convertoffset, srctype, srcleft, srctop, srcright);
        }
        return primaryDecoder.decode(source, convertratio, convertoffset, srctype, srcleft, srctop, srcright);
    }

    /**
     * All eight arguments are forwarded in the same order to the chosen backend, so both backends
     * must accept the same parameter meaning for rotated and watermark.
     */
    public String decode(String source, float srcid, int srcleft, int srctop, int srcright, int srcbottom, int rotated, int watermark) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.decode(source, srcid, srcleft, srctop, srcright, srcbottom, rotated, watermark);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(source, srcid, srcleft, srctop, srcright, srcbottom, rotated, watermark);
        }
        return primaryDecoder.decode(source, srcid, srcleft, srctop, srcright, srcbottom, rotated, watermark);
    }

    public String decode(String srctype, int srcleft, int srctop, int srcright, int srcbottom) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.decode(srctype, srcleft, srctop, srcright, srcbottom);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(srctype, srcleft, srctop, srcright, srcbottom);
        }
        return primaryDecoder.decode(srctype, srcleft, srctop, srcright, srcbottom);
    }

    public String decode(String srctype, int cutwidth, int cutheight, int cutleft, int cuttop, float conratio, float conoffset, int convertwidth, int convertheight) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.decode(srctype, cutwidth, cutheight, cutleft, cuttop, conratio, conoffset, convertwidth, convertheight);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(srctype, cutwidth, cutheight, cutleft, cuttop, conratio, conoffset, convertwidth, convertheight);
        }
        return primaryDecoder.decode(srctype, cutwidth, cutheight, cutleft, cuttop, conratio, conoffset, convertwidth, convertheight);
    }

    /**
     * Shares its name with several other String-returning overloads; Java picks among them by
     * argument types, so the order of the float and String parameters decides which one a caller
     * reaches.
     */
    public String decode(String srctype, String srcid1, float ratio, float offset, String setup, int left, int top, int right) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.matchTemplate(srctype, srcid1, ratio, offset, setup, left, top, right);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.matchTemplate(srctype, srcid1, ratio, offset, setup, left, top, right);
        }
        return primaryDecoder.matchTemplate(srctype, srcid1, ratio, offset, setup, left, top, right);
    }

    public String decode(String srctype, String srcid1, float ratio, int width, int height, int left, int top, int right, int bottom) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.findColor(srctype, srcid1, ratio, width, height, left, top, right, bottom);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.findColor(srctype, srcid1, ratio, width, height, left, top, right, bottom);
        }
        return primaryDecoder.findColor(srctype, srcid1, ratio, width, height, left, top, right, bottom);
    }

    /**
     * Routed the same way; the int watermark is passed through unchanged.
     */
    public String decode(String srctype, String setup, int watermark) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.decode(srctype, setup, watermark);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(srctype, setup, watermark);
        }
        return primaryDecoder.decode(srctype, setup, watermark);
    }

    public String decode(String srctype, String srcid1, int width, int height, int left, int top, float ratio, float offset, int conratio, int conoffset) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.findImage(srctype, srcid1, width, height, left, top, ratio, offset, conratio, conoffset);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.findImage(srctype, srcid1, width, height, left, top, ratio, offset, conratio, conoffset);
        }
        return primaryDecoder.findImage(srctype, srcid1, width, height, left, top, ratio, offset, conratio, conoffset);
    }

    public String decode(String srctype, String srcid1, int width, int height, int left, int top, float ratio, int offset) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.decode(srctype, srcid1, width, height, left, top, ratio, offset);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(srctype, srcid1, width, height, left, top, ratio, offset);
        }
        return primaryDecoder.decode(srctype, srcid1, width, height, left, top, ratio, offset);
    }

    /**
     * The longest decode overload. It forwards both id strings, setup and the rectangle as given,
     * with no checks in the facade.
     */
    public String decode(String srctype, String srcid2, String setup, float srcid, int srcleft, int srctop, int srcright, int srcbottom, int rotated, int watermark) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.findMultiColor(srctype, srcid2, setup, srcid, srcleft, srctop, srcright, srcbottom, rotated, watermark);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.findMultiColor(srctype, srcid2, setup, srcid, srcleft, srctop, srcright, srcbottom, rotated, watermark);
        }
        return primaryDecoder.findMultiColor(srctype, srcid2, setup, srcid, srcleft, srctop, srcright, srcbottom, rotated, watermark);
    }

    /**
     * Resets only the backend selected right now; the other one keeps its state. If agent mode
     * flips after a reset, the newly selected backend may still hold state from earlier calls.
     */
    public void reset() {
        if (isPrimaryMode()) {
            primaryDecoder.reset();
            return;
        }
        if (useSecondaryDecoder()) {
            secondaryDecoder.reset();
        } else {
            primaryDecoder.reset();
        }
    }

    /**
     * Stores param as the new mode before routing, so this call is routed by the value it sets.
     * Param 1 sends it to the primary; any other value leaves the choice to agent mode. The stored
     * value then governs every later call on this facade.
     */
    public boolean decodeWithMode(int srctype, int param) {
        checkDestroyException();
        mode = param;
        if (isPrimaryMode()) {
            return primaryDecoder.setTimeout(srctype, param);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.setTimeout(srctype, param);
        }
        return primaryDecoder.setTimeout(srctype, param);
    }

    /**
     * This method's mode parameter shadows the field and is only forwarded. It does not change
     * routing, which still reads the field through isPrimaryMode.
     */
    public boolean decode(int mode, int srcform, int srcx, int srcy, int dstform, String dstfile) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.decode(mode, srcform, srcx, srcy, dstform, dstfile);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(mode, srcform, srcx, srcy, dstform, dstfile);
        }
        return primaryDecoder.decode(mode, srcform, srcx, srcy, dstform, dstfile);
    }

    /**
     * Always goes to the primary decoder, ignoring both the mode field and agent mode, and runs no
     * destroy check. Its mode argument is forwarded, not stored.
     */
    public boolean decode(Bitmap format, String prefix, int mode, String postfix) {
        return primaryDecoder.decode(format, prefix, mode, postfix);
    }

    public boolean decode(String format) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.decode(format);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(format);
        }
        return primaryDecoder.decode(format);
    }

    /**
     * Routed by the current mode and agent mode; the boolean result comes from whichever backend
     * handled the call.
     */
    public boolean decode(String filename, String param) {
        checkDestroyException();

        if (isPrimaryMode()) {
            return primaryDecoder.decode(filename, param);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.decode(filename, param);
        }
        return primaryDecoder.decode(filename, param);
    }

    public void setOption(String option) {

        if (isPrimaryMode()) {
            primaryDecoder.release(option);
            return;
        }

        if (useSecondaryDecoder()) {
            secondaryDecoder.release(option);
        } else {
            primaryDecoder.release(option);
        }
    }

    /**
     * Index lookups use the selected backend's own tables, so the same format string can give
     * different numbers when agent mode differs between calls.
     */
    public int lookupIndex(String format) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.lookupIndex(format);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.lookupIndex(format);
        }
        return primaryDecoder.lookupIndex(format);
    }

    public String getName(String key) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.uploadImage(key);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.uploadImage(key);
        }
        return primaryDecoder.uploadImage(key);
    }

    public boolean isReady() {
        if (isPrimaryMode()) {
            return primaryDecoder.isReady();
        }
        if (useSecondaryDecoder()) {
            primaryDecoder.isReady();
            return secondaryDecoder.isReady();
        }
        return primaryDecoder.isReady();
    }

    public int getCount(String index) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.getCount(index);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.getCount(index);
        }
        return primaryDecoder.getCount(index);
    }

    public Bitmap getImage(String string) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.getImage(string);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.getImage(string);
        }
        return primaryDecoder.getImage(string);
    }

    /**
     * Reads from whichever backend the current mode and agent mode select. It reflects that
     * backend's state, which may not be the one that ran an earlier decode if agent mode changed
     * in between.
     */
    public String getText() {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.getUuid();
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.getUuid();
        }
        return primaryDecoder.getUuid();
    }

    /**
     * Like decode(Bitmap) and loadImage, this overload routes without the destroy check.
     */
    public String extract(String format, int width, int height) {
        if (isPrimaryMode()) {
            return primaryDecoder.extract(format,width,height);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.extract(format,width,height);
        }
        return primaryDecoder.extract(format,width,height);
    }

    /**
     * The destroy check runs first; then all nine arguments, including tile size and param, are
     * forwarded unchanged.
     */
    public String extract(String st, String definitionId, float scaleFactor, int rotation, int width, int height, int tileWidth, int tileHeight, int param) {

        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.extract(st,definitionId,scaleFactor,rotation,width,height,tileWidth,tileHeight, param);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.extract(st,definitionId,scaleFactor,rotation,width,height,tileWidth,tileHeight, param);
        }
        return primaryDecoder.extract(st,definitionId,scaleFactor,rotation,width,height,tileWidth,tileHeight, param);

    }

    public boolean isValid(String format) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.isValid(format);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.isValid(format);
        }
        return primaryDecoder.isValid(format);
    }

    /**
     * Loads through the selected backend without the destroy check; the returned Bitmap is passed
     * back as is.
     */
    public Bitmap loadImage(String index) {
        if (isPrimaryMode()) {
            return primaryDecoder.loadImage(index);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.loadImage(index);
        }
        return primaryDecoder.loadImage(index);
    }

    /**
     * The first of three measure overloads. Each returns the backend's int unchanged and none is
     * cached by the facade.
     */
    public int measure(String index, float scale, int rotation, int ratio, int offset, int option) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.measure(index, scale, rotation, ratio, offset, option);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.measure(index, scale, rotation, ratio, offset, option);
        }
        return primaryDecoder.measure(index, scale, rotation, ratio, offset, option);
    }

    public int measure(String index, int width, int height) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.measure(index, width, height);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.measure(index, width, height);
        }
        return primaryDecoder.measure(index, width, height);
    }

    /**
     * The arguments are passed in the declared order, oper and save first, so callers must match
     * the backend's parameter order.
     */
    public int measure(String oper, String save, float rotate, int option, int param, int st, int definitionId) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.cmpMultiColor(oper,save,rotate, option, param, st, definitionId);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.cmpMultiColor(oper,save,rotate, option, param, st, definitionId);
        }
        return primaryDecoder.cmpMultiColor(oper,save,rotate, option, param, st, definitionId);
    }

    /**
     * Like getText, the result comes from the currently selected backend, not necessarily the one
     * that produced the last decode.
     */
    public String getResult() {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.getResult();
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.getResult();
        }
        return primaryDecoder.getResult();
    }

    /**
     * The simplest convert overload; it only routes the single string.
     */
    public String convert(String param) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.convert(param);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.convert(param);
        }
        return primaryDecoder.convert(param);
    }

    public String convert(String format, float scale, int rotation, int ratio, int align, int gap, int width, int index) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.convert(format, scale, rotation, ratio, align, gap, width, index);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.convert(format, scale, rotation, ratio, align, gap, width, index);
        }
        return primaryDecoder.convert(format, scale, rotation, ratio, align, gap, width, index);
    }

    /**
     * The last routed method. Its nine arguments go through in order to the chosen backend, with
     * no checks in the facade.
     */
    public String convert(String sampleheight, String samplerate, float target, int samplewidth, int offset, int outputwidth, int outputheight, int doubleheight, int optval) {
        checkDestroyException();
        if (isPrimaryMode()) {
            return primaryDecoder.convert(sampleheight, samplerate, target, samplewidth, offset, outputwidth, outputheight, doubleheight, optval);
        }
        if (useSecondaryDecoder()) {
            return secondaryDecoder.convert(sampleheight, samplerate, target, samplewidth, offset, outputwidth, outputheight, doubleheight, optval);
        }
        return primaryDecoder.convert(sampleheight, samplerate, target, samplewidth, offset, outputwidth, outputheight, doubleheight, optval);
    }
}
