/*
 * Lays out a tree of arbitrary items as text. A TNContext gives each item's text, size and child
 * items. TNContextImpl.create wraps a root item in a TNImpl whose constructor builds the whole
 * subtree at once, working out each node's width, height, x position and [leaf count, depth],
 * while a per-thread set drops items already placed. TP then walks the finished TN tree:
 * toLayoutString draws it top-down with each parent centred over a bracket row, and
 * toTransposedLayoutChars draws it sideways in a char grid, taking drawing chars and gap sizes
 * from TPContext.
 */
package com.minolio.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Set of processing tools to render string-based tree/node structure
 */
public class StructureTools {
    
    /**
     * Supplies the per-item measures, text and child items, and builds nodes; TNContextImpl
     * measures an item by the lines of its text.
     */
    public interface TNContext<T> { 
        
        float width(T item);
        
        float height(T item);

        String text(T item);
        
        List<T> children(T item);
        
        TN<T> create(T t,float... xy);
    }
    
    public static class TP<T> {
        /**
         * Drawing characters and gap sizes shared by every level of one rendering; each setter
         * returns this so calls can be chained.
         */
        public static class TPContext {
            
            public char GROUP_ITEM = '|';

            public char GROUP_OPEN = '/';
            public char GROUP_BODY = '-';
            public char GROUP_JOIN = '+';
            public char GROUP_NONE = ' ';
            public char GROUP_CLOSE = '\\';
            public char GROUP_GAP = ' ';
            /**
             * Columns left between sibling subtrees in toLayoutString and blank rows between
             * siblings in the transposed layout; it is cast or truncated to int where it is used.
             */
            public float GROUP_GAP_SIZE = 1.f;
            public float LEVEL_GAP_SIZE = 1.f;
 
            public TPContext() {}
            
            /**
             * Sets only the four bracket characters; GROUP_ITEM, GROUP_NONE and GROUP_GAP keep
             * their values.
             */
            public TPContext setGroup(char open, char body, char join, char close) {
                GROUP_OPEN = open;
                GROUP_BODY = body;
                GROUP_JOIN = join;
                GROUP_CLOSE = close;
                return this;
            }
            
            public TPContext setGroupOpen(char open)
            {
                GROUP_OPEN = open;
                return this;
            }
            
            public TPContext setGroupBody(char body)
            {
                GROUP_BODY = body;
                return this;
            }
            public TPContext setGroupJoin(char join)
            {
                GROUP_JOIN = join;
                return this;
            }
            
            public TPContext setGroupClose(char close)
            {
                GROUP_CLOSE = close;
                return this;
            }
            
            public TPContext setGroupItem(char item)
            {
                GROUP_ITEM = item;
                return this;
            }
            
            public TPContext setGroupNone(char none)
            {
                GROUP_NONE = none;
                return this;
            }
            public TPContext setGroupGap(char gap)
            {
                GROUP_GAP = gap;
                return this;
            }
            
            public TPContext setGroupGapSize(float size)
            {
                GROUP_GAP_SIZE = size;
                return this;
            }
            public TPContext setLevelGapSize(float size)
            {
                LEVEL_GAP_SIZE = size;
                return this;
            }            
            
            /**
             * Returns the width that sibling gaps add to a subtree: a leaf adds 0, and a parent
             * adds its children's extra widths plus one GROUP_GAP_SIZE between each pair. For
             * example, three leaf children with a gap of 1 give 0+0+0+2 = 2.
             */
            public <Z> float evalExtraWidth(TN<Z> tn)
            {
                tn.width();
                float wc = 0.f;                
                if (tn.hasChildren()) {
                    for (TN<Z> tnc : tn.children()) {

                        wc += evalExtraWidth(tnc);
                    }  
                    wc+=(tn.children().size()-1)*GROUP_GAP_SIZE;
                } else {
                    wc = 0.f;
                }
                return wc;
            }
            
            /**
             * Adds the node's height (plus its own text width when includeWidth is set) to the
             * tallest child result and one LEVEL_GAP_SIZE between each pair of children. For
             * example, a leaf "ab" with includeWidth gives 1 + 2 = 3.
             */
            public  <Z> float evalHeight(TN<Z> tn, boolean includeWidth)
            {
                float h = tn.height();
                if (includeWidth) h+=tn.getTC().width(tn.item());
                float wc = 0.f;                
                if (tn.hasChildren()) {
                    for (TN<Z> tnc : tn.children()) {

                        wc = Math.max(wc, evalHeight(tnc,includeWidth));
                    }  
                    wc+=(tn.children().size()-1)*LEVEL_GAP_SIZE;
                } else {
                    wc = 0.f;
                }
                return h+wc;
            }
            
            
            
        }
        
        /**
         * Builds the tree top-down and recursively: the node's text lines are centred in rows w
         * chars wide, then a bracket row follows, then the children's rows are laid side by side.
         * With no tc or scale given, it uses a new TPContext and {3, 1}.
         */
        public String toLayoutString(TPContext tc, TN<T> tn, int... scale)
        {
            if (tc ==null) tc = new TPContext();
            if (scale == null || scale.length==0) scale=new int[]{3,1};

            StringBuilder sb = new StringBuilder();

            tc.evalExtraWidth(tn);
            // scale[0] widens every node. For example, a leaf "ab" has width 2, so w = 2*3 + 0 =
            // 6.
            float w = tn.width()*scale[0]+tc.evalExtraWidth(tn);
            char chs[] = StringTools.emptyString((int)w).toCharArray();
            
            
            String text = tn.getTC()!=null ? tn.getTC().text(tn.item()) : null;
            // With no text, the node is labelled by a single char counted up from 'A' by its id.
            if (text==null) text = ""+(char)('A'+tn.id());
            String tt[] = text.split("\n");
            for (int k=0;k<tt.length;k++){
                char tch[] = tt[k].toCharArray(); 
                // Centres the line: for w = 6 and "ab", off = 3 - 1 = 2, which gives "  ab  ".
                int off = (int)w/2-tch.length/2;
                for (int i=0;i<tch.length && off+i<chs.length;i++){
                    chs[off+i]=tch[i];
                }
                if (k>0) {
                    sb.append("\n");
                }
                sb.append(chs);
                // Blanks the copied text again, so the next line starts from an empty row.
                Arrays.fill(chs, off, off+tch.length, tc.GROUP_NONE);
            }
            

            if (tn.hasChildren()) {
                sb.append("\n");
               
                

                // The bracket row spans the full width, opening at column 0, joining under the
                // node's centre and closing at the last column.
                Arrays.fill(chs, tc.GROUP_BODY);
                chs[0] = tc.GROUP_OPEN;
                chs[(int)w/2]=tc.GROUP_JOIN;
                chs[chs.length-1] = tc.GROUP_CLOSE;
                
                sb.append(chs);

                if (tn.hasChildren()) {
                    List<char[]> childRows = new ArrayList<>();
                    int lastX = 0;
                    for (TN<T> child : tn.children()) {
                        String s = toLayoutString(tc, child, scale);
                        String ss[] = s.split("\n");
                        for (int i=0;i<ss.length;i++){
                            char ch[] = ss[i].toCharArray();
                            char chi[] = null;
                            // A row is added the first time any child reaches this depth, filled
                            // with GROUP_NONE, so children with fewer rows leave blanks below
                            // them.
                            if (i==childRows.size()) {
                                chi = StringTools.emptyString((int)w).toCharArray();
                                Arrays.fill(chi, tc.GROUP_NONE);
                                childRows.add(chi);
                            } else {
                                chi = childRows.get(i);
                            }
                            for (int j=0;j<ch.length;j++){
                                chi[lastX+j]=ch[j];
                            }                            
                            // Puts the gap char just after the child's block, measured by the
                            // child's first-row width.
                            if (lastX+ss[0].length()<chi.length){
                                chi[lastX+ss[0].length()]=tc.GROUP_GAP;
                            }
                        }
                        // The compound assignment truncates the float gap size to int.
                        lastX+=ss[0].length()+tc.GROUP_GAP_SIZE;
                    }
                    for (char ch[] : childRows){
                        sb.append("\n");
                        sb.append(ch);
                    }

                }
            }
            
        return sb.toString();
        }

        /**
         * Each row of the grid becomes one line, with trailing whitespace trimmed and lines joined
         * by newlines.
         */
        public String toTransposedLayoutString(TPContext tc, TN<T> tn, int... scale) {
            char chars[][] = toTransposedLayoutChars(tc, tn, scale);
            return StringTools.toString(true, chars);
        }

        public char[][] toTransposedLayoutChars(TPContext tc, TN<T> tn, int... scale) {
            if (tc == null) {
                tc = new TPContext();
            }
            if (scale == null || scale.length == 0) {
                scale = new int[]{3, 1};
            }
            // One row per leaf plus one row between leaves, so rows = 2*leaves - 1; the column
            // count comes from evalHeight, including text widths.
            float w = (tn.dim()[0] * 2 - 1);
            float h = tc.evalHeight(tn, true);

            char chars[][] = new char[(int) w][];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = StringTools.emptyBuffer((int) h);
            }

            String text = tn.getTC() != null ? tn.getTC().text(tn.item()) : null;
            char tch[] = text != null ? text.toCharArray() : new char[]{(char) ('A' + tn.id())};

            float th = tn.getTC().height(tn.item());

            // Centres the text rows. For a root with two leaf children, rows = 3 and th = 1, so ti
            // = 1, between the children drawn at rows 0 and 2.
            int ti = (int) (chars.length - th) / 2;
            // When ti is more than 1, the text goes to CharTools.put; otherwise its chars are
            // copied into row ti from column 1, so column 0 stays blank.
            if (ti > 1) {
                CharTools.put(text, chars, ti, 1);
            } else {
                for (int i = 0; i < tch.length; i++) {
                    chars[ti][i + 1] = tch[i];
                }
            }
            if (tn.hasChildren()) {
                // The bracket column sits one blank column to the right of the text, running from
                // the top row to the bottom row, with the join char on the text row ti.
                int wi = tch.length + 2;
                chars[0][wi] = tc.GROUP_OPEN;
                for (int i = 1; i < chars.length - 1; i++) {
                    chars[i][wi] = tc.GROUP_BODY;
                }
                chars[chars.length - 1][wi] = tc.GROUP_CLOSE;
                chars[ti][wi] = tc.GROUP_JOIN;

                wi++;

                if (tn.hasChildren()) {
                    // Children are drawn to the right of the bracket column and stacked from row
                    // 0, with each child followed by GROUP_GAP_SIZE blank rows.
                    int off = wi;
                    int row = 0;
                    for (TN<T> child : tn.children()) {
                        char cchs[][] = toTransposedLayoutChars(tc, child, scale);
                        CharTools.put(new CommonTools.Ranged(cchs), chars, row, off);
                        row += cchs.length + (int) tc.GROUP_GAP_SIZE;
                    }
                }
            }

            return chars;
        }
    }
    public interface TN<T> {
        
        int id();

        T item();

        boolean hasChildren();
        
        List<TN<T>> children();
        
        float x(); 
        
        float y(); 
        
        float width();
        
        float height();
        
        int[] dim();
        
        StructureTools.TNContext<T> getTC();
    } 
  

    /**
     * Default context: children returns null, so every item is a leaf unless this method is
     * overridden; create blocks an item from being wrapped twice within one tree build.
     */
    public static class TNContextImpl<T> implements StructureTools.TNContext<T> {

        /**
         * Static, so ids are shared by every context in the process and rise from 0.
         */
        public static AtomicInteger nextID = new AtomicInteger(0);
  

        /**
         * Width is the longest text line and height is the number of lines, so "ab\ncde" is 3 wide
         * and 2 high.
         */
        @Override
        public float width(T t) {
            String t2 = text(t);
            int dim[] = StringTools.dim(t2);
            return dim[0];
        }

        @Override
        public float height(T t) {
            String t2 = text(t);
            int dim[] = StringTools.dim(t2);
            return dim[1];
        }
        
        @Override
        public String text(T t){
            return t.toString();
        }
        
        @Override
        public List<T> children(T x) {
            return null;
        }

        /**
         * The outermost call on a thread opens the set of processed items; nested calls, made
         * while TNImpl constructors build children, return null for an item already seen, and the
         * parent then drops that child. The finally block clears the set only for the outermost
         * call, so the set covers the whole subtree build. For example, an item that lists itself
         * as a child appears only once.
         */
        @Override
        public TN<T> create(T t, float... xy) {
            boolean top = processedItems.get() == null;
            if (top) {
                processedItems.set(new HashSet<>());
            } else {
                if (isProcessedItem(t)) {
                    return null;
                }
            }

            registerItemAsProcessed(t);

            try {
                if (xy == null || xy.length == 0) {
                    return new TNImpl(t, 0, 0);
                }
                return new TNImpl(t, xy[0], xy.length > 1 ? xy[1] : 0.f);
            } finally {
                if (top) {
                    processedItems.set(null);
                }
            }
        }

        boolean isProcessedItem(T t) {
            Collection<Integer> processed = processedItems.get();
            // Items are tracked by identity hash, so equal but distinct objects count as separate
            // items.
            return processed != null && processed.contains(System.identityHashCode(t));
        }

        void registerItemAsProcessed(T t) {
            // A null item is never registered, so repeated nulls are not filtered.
            if (t == null) {
                return;
            }
            Collection<Integer> processed = processedItems.get();
            if (processed != null) {
                processed.add(System.identityHashCode(t));
            }
        }
        ThreadLocal<Collection<Integer>> processedItems = new ThreadLocal<>();

        /**
         * A tree node whose constructor builds its whole subtree at once through children().
         */
        public class TNImpl implements TN {

            final int id;

            T item;
            float x, y;
            float width, height;
            /**
             * dim[0] counts the leaves below the node and dim[1] is its depth; a leaf gets [1, 0].
             */
            int dim[];
            
            List<StructureTools.TN<T>> children;

            public TNImpl(T item, float x, float y) {
                this.id = nextID.getAndIncrement();                
                this.item = item;
                // Starts at 1 for the node's own row; children() then adds each child's height.
                this.height=1;
                this.dim = new int[]{0,0};
                this.x = x;
                this.y = y;
                // This call is needed here: width, dim, x and the child nodes are only set by it.
                children();
            }

            @Override
            public int id() {
                return id;
            }

            @Override
            public T item() {
                return item;
            }

            @Override
            public float x() {
                return x;
            }

            @Override
            public float y() {
                return y;
            }

            @Override
            public float width() {
                return width;
            }

            @Override
            public float height() {
                return height;
            }

            @Override
            public int[] dim() {
                return dim;
            }
            
            @Override
            public List<TN<T>> children() {
                // Built only once; later calls return the same list.
                if (children == null) {
                    List<T> chs = getTC().children(item);
                    if (chs != null && !chs.isEmpty()) {
                        children = new ArrayList();
                        // cy is taken while height is still 1, so children sit one row below the
                        // parent and run left to right from the parent's x.
                        float cx = x(), cy = y+height();

                        for (int i = 0; i < chs.size(); i++) {
                            TN<T> cta = TNContextImpl.this.create(chs.get(i), cx, cy);
                            if (cta != null) {
                                this.children.add(cta);
                                width+=cta.width();
                                // Heights add up across siblings, while widths add up into the
                                // span covered by cx.
                                height+=cta.height();
                                
                                cx+=cta.width();
                                
                                
                                dim[0]+=cta.dim()[0];
                                // Depth is one more than the deepest child. For example, a parent
                                // of two leaves gets [2, 1].
                                dim[1]=Math.max(dim[1],cta.dim()[1]+1);
                                
                            }
                        }
                        // If every child was dropped as already seen, the node is sized as a leaf.
                        if (children.isEmpty()) {
                            width=getTC().width(item);                 
                            dim[0]=1;
                        } else {
                            // A label wider than its children stretches the span. For example,
                            // "root" (4 wide) over children 1 and 2 wide at x = 0 moves cx from 3
                            // to 4, sets width to 4 and gives x = (0 + 4) / 2 = 2.
                            if (getTC().width(item)>width){
                                cx+=getTC().width(item)-width;
                                width = getTC().width(item);
                            }                            
                            // Centres the parent over the span of its children, from x to cx.
                            x = (x + cx) / 2.f;
                        }
                    } else {
                        children = Collections.emptyList();        
                        width=getTC().width(item);                 
                        dim[0]=1;
                    }
                }
                return children;
            }

            @Override
            public boolean hasChildren() {
                // False for leaves, since children() stores an empty list for them.
                return children != null && !children.isEmpty();
            }

            @Override
            public TNContext<T> getTC() {
                return TNContextImpl.this;
            }

            String itemType() {
                return item != null ? item.getClass().getSimpleName() : "";
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("TN<" + itemType() + ">{" + id + " ["+dim[0]+", "+dim[1]+"] '" + getTC().text(item) + "'" + ", (x,y)=(" + x() + ", " + y() + ")"
                        + ", width/height=" + width() + "/" + height()+ ", children=" + (hasChildren() ? children.size() : "<none>"));
                if (hasChildren()) {
                    for (StructureTools.TN<T> child : children) {
                        // Each line of a child's text is indented by two more spaces, so nesting
                        // shows as indentation.
                        sb.append("\n  " + child.toString().replace("\n", "\n  "));
                    }
                    sb.append("\n");
                }
                sb.append("}");
                return sb.toString();
            }
        }
    }



}
