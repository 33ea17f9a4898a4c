package app.core;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class RecyclerViewUpdater {
   public final RecyclerView recyclerView;

   public RecyclerViewUpdater(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
   }

   public void dispatchUpdate(UpdateOp op) {
      int cmd = op.cmd;
      RecyclerView recyclerView = this.recyclerView;
      if (cmd != 1) {
         if (cmd != 2) {
            if (cmd != 4) {
               if (cmd == 8) {
                  recyclerView.m.U(op.positionStart, op.itemCount);
               }
            } else {
               recyclerView.m.W(op.positionStart, op.itemCount);
            }
         } else {
            recyclerView.m.V(op.positionStart, op.itemCount);
         }
      } else {
         recyclerView.m.S(op.positionStart, op.itemCount);
      }

   }

   public ViewHolder findViewHolderAtPosition(int position) {
      RecyclerView recyclerView = this.recyclerView;
      int childCount = recyclerView.f.h();
      ViewHolder found = null;

      for(int i = 0; i < childCount; ++i) {
         ViewHolder holder = RecyclerView.H(recyclerView.f.g(i));
         if (holder != null && !holder.isRemoved() && holder.position == position) {
            found = holder;
            if (!recyclerView.f.j(holder.itemView)) {
               break;
            }
         }
      }

      if (found == null) {
         return null;
      }

      if (recyclerView.f.j(found.itemView)) {
         boolean debug = RecyclerView.w0;
         return null;
      }

      return found;
   }

   public void markRangeRemoved(int positionStart, int itemCount) {
      RecyclerView recyclerView = this.recyclerView;
      int childCount = recyclerView.f.h();
      int positionEnd = itemCount + positionStart;

      for(int i = 0; i < childCount; ++i) {
         View child = recyclerView.f.g(i);
         ViewHolder holder = RecyclerView.H(child);
         if (holder != null && !holder.shouldIgnore()) {
            int position = holder.position;
            if (position >= positionStart && position < positionEnd) {
               holder.addFlags(2);
               holder.addFlags(1024);
               ((RecyclerLayoutParams)child.getLayoutParams()).insetsDirty = true;
            }
         }
      }

      RecycleBin recycler = recyclerView.c;
      ArrayList cachedViews = recycler.cachedViews;

      for(int i = cachedViews.size() - 1; i >= 0; --i) {
         ViewHolder holder = (ViewHolder)cachedViews.get(i);
         if (holder != null) {
            int position = holder.position;
            if (position >= positionStart && position < positionEnd) {
               holder.addFlags(2);
               recycler.recycleCachedViewAt(i);
            }
         }
      }

      recyclerView.h0 = true;
   }

   public void offsetPositionRecordsForInsert(int positionStart, int itemCount) {
      RecyclerView recyclerView = this.recyclerView;
      int childCount = recyclerView.f.h();

      for(int i = 0; i < childCount; ++i) {
         ViewHolder holder = RecyclerView.H(recyclerView.f.g(i));
         if (holder != null && !holder.shouldIgnore() && holder.position >= positionStart) {
            if (RecyclerView.x0) {
               holder.toString();
            }

            holder.offsetPosition(itemCount, false);
            recyclerView.d0.e = true;
         }
      }

      ArrayList cachedViews = recyclerView.c.cachedViews;
      int cacheSize = cachedViews.size();

      for(int i = 0; i < cacheSize; ++i) {
         ViewHolder holder = (ViewHolder)cachedViews.get(i);
         if (holder != null && holder.position >= positionStart) {
            if (RecyclerView.x0) {
               holder.toString();
            }

            holder.offsetPosition(itemCount, false);
         }
      }

      recyclerView.requestLayout();
      recyclerView.g0 = true;
   }

   public void offsetPositionRecordsForMove(int from, int to) {
      RecyclerView recyclerView = this.recyclerView;
      int childCount = recyclerView.f.h();
      int start;
      int end;
      int offset;
      if (from < to) {
         start = from;
         end = to;
         offset = -1;
      } else {
         start = to;
         end = from;
         offset = 1;
      }

      for(int i = 0; i < childCount; ++i) {
         ViewHolder holder = RecyclerView.H(recyclerView.f.g(i));
         if (holder != null) {
            int position = holder.position;
            if (position >= start && position <= end) {
               if (RecyclerView.x0) {
                  holder.toString();
               }

               if (holder.position == from) {
                  holder.offsetPosition(to - from, false);
               } else {
                  holder.offsetPosition(offset, false);
               }

               recyclerView.d0.e = true;
            }
         }
      }

      RecycleBin recycler = recyclerView.c;
      int cacheStart;
      int cacheEnd;
      int cacheOffset;
      if (from < to) {
         cacheStart = from;
         cacheEnd = to;
         cacheOffset = -1;
      } else {
         cacheStart = to;
         cacheEnd = from;
         cacheOffset = 1;
      }

      ArrayList cachedViews = recycler.cachedViews;
      int cacheSize = cachedViews.size();

      for(int i = 0; i < cacheSize; ++i) {
         ViewHolder holder = (ViewHolder)cachedViews.get(i);
         if (holder != null) {
            int position = holder.position;
            if (position >= cacheStart && position <= cacheEnd) {
               if (position == from) {
                  holder.offsetPosition(to - from, false);
               } else {
                  holder.offsetPosition(cacheOffset, false);
               }

               if (RecyclerView.x0) {
                  holder.toString();
               }
            }
         }
      }

      recyclerView.requestLayout();
      recyclerView.g0 = true;
   }

   public void animateDisappearance(ViewHolder holder, ItemInfo preInfo, ItemInfo postInfo) {
      RecyclerView recyclerView = this.recyclerView;
      holder.setIsRecyclable(false);
      ItemAnimator animator = (ItemAnimator)recyclerView.J;
      boolean scheduled;
      if (preInfo != null) {
         int oldLeft = preInfo.left;
         int newLeft = postInfo.left;
         if (oldLeft != newLeft || preInfo.top != postInfo.top) {
            scheduled = animator.animateMove(holder, oldLeft, preInfo.top, newLeft, postInfo.top);
            if (scheduled) {
               recyclerView.Q();
            }

            return;
         }
      }

      animator.resetAnimation(holder);
      holder.itemView.setAlpha(0.0F);
      animator.pendingAdditions.add(holder);
      scheduled = true;
      if (scheduled) {
         recyclerView.Q();
      }

   }

   public void animatePersistence(ViewHolder holder, ItemInfo preInfo, ItemInfo postInfo) {
      RecyclerView recyclerView = this.recyclerView;
      recyclerView.c.unscrapView(holder);
      recyclerView.g(holder);
      holder.setIsRecyclable(false);
      ItemAnimator animator = (ItemAnimator)recyclerView.J;
      int oldLeft = preInfo.left;
      int oldTop = preInfo.top;
      View itemView = holder.itemView;
      int newLeft;
      if (postInfo == null) {
         newLeft = itemView.getLeft();
      } else {
         newLeft = postInfo.left;
      }

      int newTop;
      if (postInfo == null) {
         newTop = itemView.getTop();
      } else {
         newTop = postInfo.top;
      }

      boolean scheduled;
      if (!holder.isRemoved() && (oldLeft != newLeft || oldTop != newTop)) {
         itemView.layout(newLeft, newTop, itemView.getWidth() + newLeft, itemView.getHeight() + newTop);
         scheduled = animator.animateMove(holder, oldLeft, oldTop, newLeft, newTop);
      } else {
         animator.resetAnimation(holder);
         animator.pendingRemovals.add(holder);
         scheduled = true;
      }

      if (scheduled) {
         recyclerView.Q();
      }

   }

   public void removeChildAt(int index) {
      ViewGroup parent = this.recyclerView;
      View child = parent.getChildAt(index);
      if (child != null) {
         RecyclerView.H(child);
         child.clearAnimation();
      }

      parent.removeViewAt(index);
   }
}
