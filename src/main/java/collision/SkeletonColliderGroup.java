/*
 * Builds one compound collision shape from a Spine skeleton. For each slot the constructor looks
 * up an attachment named like the slot, and each bounding-box attachment becomes a child: a
 * PolygonCollider when its name is whitelisted, otherwise an axis-aligned BoxCollider.
 * updateBounds refreshes every child from the current bone transforms and unions their bounds into
 * the integer fields the getters report. intersects and containsPoint delegate to the children.
 * The group is its own owner and colliderGroup.
 */
package collision;

import app.collections.ObjectArrayList;
import app.collections.ObjectHashSet;
import autocomplete.DebugManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Vector32;
import com.taltavik.platform.Bitmap;

public class SkeletonColliderGroup extends CollisionShape {
	public ObjectArrayList<CollisionShape> children;
	/**
	 * Accumulates children hit across intersects calls; intersects never clears it, unlike hits.
	 */
	public ObjectHashSet allHits;
	public SkeletonBounds bounds;
	/**
	 * Holds the children hit by the latest intersects call only.
	 */
	public ObjectHashSet hits;
	public AnimatedGameObject context;
	public Skeleton skeleton;
	public ObjectArrayList<Vector32> polygons;
	public boolean disposing = false;
	/**
	 * Integer union of child bounds set by updateBounds; the float child bounds are truncated
	 * toward zero.
	 */
	public int minX, maxX, minY, maxY;


	public SkeletonColliderGroup (Skeleton skeleton, AnimatedGameObject context) {
		this(skeleton, context, (String[])null);
	}
	@Override public void dispose () {
		// The flag stops a nested call from repeating the teardown while it runs; it is reset at
		// the end, and a later call finds the fields already null.
		if(disposing) return;
		disposing = true;
		if(this.children != null) {
			for(int i=0; i<this.children.size(); i++) {
				if(this.children.get(i) != null) this.children.get(i).dispose();
			}
			this.children.clear();
		}
		this.children = null;
		this.allHits = null;
		this.bounds = null;
		this.skeleton = null;
		if(this.context != null) this.context._deallocateClass();
		this.context = null;
		this.hits = null;
		if(this.polygons != null) {
			for(int i=0; i<this.polygons.size(); i++) {
				if(this.polygons.get(i) != null) this.polygons.get(i).dispose();
			}
			this.polygons.clear();
		}
		this.polygons = null;
		disposing = false;
	}
	/**
	 * Drops references without disposing children or polygons and without touching context, unlike
	 * dispose.
	 */
	@Override public void clearReferences () {
		this.children = null;
		this.allHits = null;
		this.bounds = null;
		this.skeleton = null;
		this.context = null;
		this.hits = null;
	}

	public SkeletonColliderGroup (Skeleton skeleton, AnimatedGameObject context, String... polygonWhitelist) {
		super();
		// every shape takes the next running id
		this.id = CollisionShape.idCounter++;
		this.owner = this;
		this.colliderGroup = this;
		if(context != null)context.animation.refresh();

		this.skeleton = skeleton;
		this.bounds = new SkeletonBounds();
		this.bounds.update(skeleton, true);

		children = new ObjectArrayList<CollisionShape>();
		this.context = context;
		allHits = new ObjectHashSet();
		hits = new ObjectHashSet();
		polygons = new ObjectArrayList<Vector32>();
		Array<Slot> slots = skeleton.getSlots();
		for(int i=0; i<slots.size; i++) {
			final String skinName = slots.get(i).getData().getName();
			// Spine's getAttachment(slotName, attachmentName) finds only an attachment named
			// exactly like its slot, and attachments that are not bounding boxes are skipped.
			Attachment attachment = skeleton.getAttachment(skinName, skinName);
			if(attachment == null) continue;
			if(!(attachment instanceof BoundingBoxAttachment)) continue;
			// Whitelisted names need a non-null context, because createPolygonCollider reads
			// context.position; with no whitelist every box becomes a BoxCollider.
			final CollisionShape collider = containsName(attachment.getName(), polygonWhitelist) ?
					createPolygonCollider(context, slots.get(i), (BoundingBoxAttachment)attachment, skinName) :
					new BoxCollider(context,slots.get(i), (BoundingBoxAttachment)attachment, skinName);
			children.add(collider);
		}

		// Computes the group bounds once, so the getters are valid right after construction.
		updateBounds();
	}

	@Override public float getMaxY () {
		return this.maxY;
	}

	@Override public float getHeight () {
		return maxY - minY;
	}

	@Override public float getMinX () {
		return this.minX;
	}

	@Override public float getMaxX () {
		return this.maxX;
	}

	@Override public float getMinY () {
		return this.minY;
	}

	@Override public float getWidth () {
		return maxX - minX;
	}

	@Override public boolean intersects (final CollisionShape other) {
		// Every child is tested with no early exit, so hits ends up listing all touching children,
		// not just the first.
		hits.clear();
		boolean hh = false;
		for (int i = 0; i < this.children.size(); i++) {
			CollisionShape child = children.get(i);

			if (child.intersects(other)) {
				hits.add(this.children.get(i));
				allHits.add(this.children.get(i));
			}
		}
		if (hits.size() > 0) {
			return true;
		}
		return hh;
	}

	/**
	 * Unlike intersects, this stops at the first child containing the point and records nothing.
	 */
	@Override public boolean containsPoint (final float _x, final float _y) {
		for (int i = 0; i < this.children.size(); i++) {
			if (this.children.get(i).containsPoint(_x, _y)) return true;
		}
		return false;
	}

	@Override public void draw(PolygonSpriteBatch g, Vector32 loc) {
		if (DebugManager.showCollisionsAndPaths) {
			for (int i = 0; i < this.children.size(); i++) {
				this.children.get(i).draw(g, loc);
			}
		}
	}

	@Override public void setState (final String _state) {
		for (int i=0; i < this.children.size(); i++) {
			this.children.get(i).setState(_state);
		}
		// Children receive the state before the group's own state is set.
		super.setState(_state);
	}

	@Override public void updateBounds() {
		minX = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		minY = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;

		// Each child recomputes first. A BoxCollider with no attachment reports min above max and
		// so leaves the union unchanged. With no children the fields stay at MAX_VALUE and
		// MIN_VALUE.
		for (int i=0; i<this.children.size(); i++) {
			final CollisionShape collider = children.get(i);
			collider.updateBounds();
			minX = Math.min(minX, (int) collider.getMinX());
			maxX = Math.max(maxX, (int) collider.getMaxX());
			minY = Math.min(minY, (int) collider.getMinY());
			maxY = Math.max(maxY, (int) collider.getMaxY());
		}
	}

	/**
	 * Builds the polygon from the attachment's stored vertex array, read as x, y pairs, plus its
	 * extent. Vertices 0,0, 10,0, 10,5 give points {0,0},{10,0},{10,5} with x 0..10 and y 0..5.
	 * offset copies context.position at creation time.
	 */
	public PolygonCollider createPolygonCollider (AnimatedGameObject context, Slot slot, BoundingBoxAttachment attachmnet, String skinName) {
		final Vector32 pos = context.position;
		final float[] offset = {pos.x, pos.y, pos.z};
		final float[] worldCoords = attachmnet.getVertices();
		int length = worldCoords.length / 2;
		final float[][] points = new float[length][2];
		length = worldCoords.length;
		float xMin = Integer.MAX_VALUE;
		float xMax = Integer.MIN_VALUE;
		float yMin = Integer.MAX_VALUE;
		float yMax = Integer.MIN_VALUE;
		for (int i=0; i<length; i+=2) {
			final float x = worldCoords[i + 0];
			final float y = worldCoords[i + 1];
			xMin = Math.min(xMin, x);
			yMin = Math.min(yMin, y);
			xMax = Math.max(xMax, x);
			yMax = Math.max(yMax, y);
			points[i/2][0] = x;
			points[i/2][1] = y;
		}
		return new PolygonCollider(context, slot, attachmnet, skinName, offset, points, (int) xMin, (int) xMax, (int) yMin, (int) yMax);
	}

	/**
	 * Returns the index of the first child whose name equals _name, or -1; a child with a null
	 * name throws.
	 */
	public int indexOfName (final String _name) {
		for (int i=0; i<this.children.size(); i++) {
			if (this.children.get(i).name.equals(_name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A null whitelist or null name means no match, so that bounding box falls back to
	 * BoxCollider.
	 */
	public final boolean containsName(String skinName, String[] polygonWhitelist) {
		if(polygonWhitelist == null) return false;
		if(skinName == null) return false;
		for (int i = 0; i <polygonWhitelist.length ; i++) {
			if(polygonWhitelist[i].equals(skinName)) return true;
		}
		return false;
	}


	public class BoxCollider extends BaseCollider {
		public Slot slot;
		public BoundingBoxAttachment attachment;
		public float[] worldVertices;
		public BoxCollider(AnimatedGameObject context, Slot slot, BoundingBoxAttachment attachment, String name){
			super(context);
			this.slot = slot;
			this.name = name;
			this.attachment = attachment;
			// Sized to the attachment's vertex array so computeWorldVertices can fill it in place
			// on every update.
			worldVertices = new float[attachment.getVertices().length];
		}

		@Override public void updateBounds() {
			// With no attachment the box gets min above max, which adds nothing to the group
			// union.
			if(slot.getAttachment() == null){
				minX = Integer.MAX_VALUE;
				maxX = Integer.MIN_VALUE;
				minY = Integer.MAX_VALUE;
				maxY = Integer.MIN_VALUE;
				return;
			}

			attachment.computeWorldVertices(slot, this.worldVertices);
			int length = worldVertices.length;
			float x_min = Integer.MAX_VALUE;
			float y_min = Integer.MAX_VALUE;
			float x_max = Integer.MIN_VALUE;
			float y_max = Integer.MIN_VALUE;

			for (int i=0; i<length; i+=2) {
				final float x = worldVertices[i + 0];
				final float y = worldVertices[i + 1];
				x_min = Math.min(x_min, x);
				y_min = Math.min(y_min, y);
				x_max = Math.max(x_max, x);
				y_max = Math.max(y_max, y);
			}
			// World extent plus the BaseCollider offset, truncated to int.
			minX = (int) (x_min + offsetX);
			maxX = (int) (x_max + offsetX);
			minY = (int) (y_min + offsetY);
			maxY = (int) (y_max + offsetY);

            int w1 = maxX - minX;
            int h1 = maxY - minY;

            // Scales the box about its centre: 10..30 with scaleX 0.5 gives width 20, centre 20
            // and bounds 15..25.
            float centreX1 = minX + w1 / 2f;
            float centreY1 = minY + h1 / 2f;

            minX = (int) (centreX1 - ((w1 * getScaleX())/2));
			maxX = (int) (centreX1 + ((w1 * getScaleX())/2));
			minY = (int) (centreY1 - ((h1 * getScaleY())/2));
			maxY = (int) (centreY1 + ((h1 * getScaleY())/2));
		}
	}


	/**
	 * Polygon collider following one slot; drawPoints are kept relative to the bone's world position, and
	 * those values are stored in offset[0] and offset[1].
	 */
	public class PolygonCollider extends ColliderObject {

		public Bone bone;
		public float worldVertices[];
		public BoundingBoxAttachment attachment;
		public Slot slot;
		public PolygonCollider (AnimatedGameObject context, Slot slot, BoundingBoxAttachment attachment, String boneName, float[] d, float[][] vertices, float _minX, float _maxX, float _minY, float _maxY) {
			super(boneName, d, vertices, _minX, _maxX, _minY, _maxY, null);
			this.slot = slot;
			this.bone = slot.getBone();
			this.attachment = attachment;
			worldVertices = new float[attachment.getVertices().length];
		}

		@Override public void draw (final PolygonSpriteBatch g, final Vector32 loc) {
			if (DebugManager.showCollisionsAndPaths) {
				// Colour components 0..1 become 0..255. Points are kept relative to the bone, so
				// the bone position in offset minus loc places them.
				int verts = this.drawPoints.length;
				Color tint = this.color;
				int intR = (int)(tint.r * 255);
				int intG = (int)(tint.g * 255);
				int intB = (int)(tint.b * 255);
				int intA = (int)(tint.a * 255);
				Bitmap.drawPathOutline(g, this.drawPoints, 2, verts, intR, intG, intB, intA, -loc.x + this.offset[0], -loc.y + this.offset[1], true);
			}
		}

		@Override public void updateBounds () {
			Attachment aa = slot.getAttachment();
			// With no attachment the polygon collapses to 0,0 and its bounds become 0..0. Unlike
			// BoxCollider, it still counts in the group union.
			if(aa == null){
				left = 0;
				right = 0;
				top = 0;
				bottom = 0;

				for (int i=0; i<this.drawPoints.length; i++) {
					this.drawPoints[i].setXY(0,0);
				}
				return;
			}

			// The bone's world position goes into offset before drawPoints are made relative to
			// it, so draw can add it back.
			this.offset[0] = slot.getBone().getWorldX();
			this.offset[1] = slot.getBone().getWorldY();

			attachment.computeWorldVertices(slot, worldVertices);
			int length = worldVertices.length;
			float xMin = Integer.MAX_VALUE;
			float yMin = Integer.MAX_VALUE;
			float xMax = Integer.MIN_VALUE;
			float yMax = Integer.MIN_VALUE;
			for (int i=0; i<length; i+=2) {
				final float x = worldVertices[i + 0];
				final float y = worldVertices[i + 1];
				xMin = Math.min(xMin, x);
				yMin = Math.min(yMin, y);
				xMax = Math.max(xMax, x);
				yMax = Math.max(yMax, y);
				this.drawPoints[i/2].x = x - slot.getBone().getWorldX();
				this.drawPoints[i/2].y = y - slot.getBone().getWorldY();
			}
			// top takes the smallest y and bottom the largest, each truncated to int.
			left = (int) xMin;
			right = (int) xMax;
			top = (int) yMin;
			bottom = (int) yMax;
		}
	}
}
