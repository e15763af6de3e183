/*
 * Feeds the ants through the HUD. Each drop places food at a point by allowing for the tool's drag
 * offset. The test then waits for ground-hit and eating sounds, switches the food type to
 * watermelon, and fills the field until a limit changes the tool.
 */
package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.tool.Food;
import com.welronix.anthill_full.views.AnimateButton;

@RunWith(RobolectricTestRunner.class)
public class FoodTest {
	@Test
	public void strawberryAndWatermelonFallAndAreEatenUpToTheLimit() {
		Game g = Game.started();
		Anthill a = g.anthill();
		AnimateButton strawberry = (AnimateButton) Game.get(Anthill.class, a, "feedButton");
		AnimateButton watermelon = (AnimateButton) Game.get(Anthill.class, a, "feedTypeButton");
		g.tap(strawberry);
		assertEquals(Anthill.AnthillFeedAnts, tool(g, a));
		assertEquals(Food.AnthillFoodStrawberry, Food.foodType());
		// The drop helper subtracts the strawberry tool's drag offset, so the food lands at (150,
		// 250).
		g.drop(150, 250);
		Food f = g.onGame(() -> (Food) a.foods.lastElement());
		g.waitFor(() -> g.played("strawberry_groundhit.ogg") == 2, 5);
		g.waitFor(() -> g.played("eating_strawberry.ogg") > 0, 60);
		// Eating must have taken at least one sixth of the food's full HP.
		assertTrue(g.onGame(() -> (Integer) Game.get(Food.class, f, "HP")) <= Food.FOOD_HP - Food.FOOD_HP / 6);

		// The food type switch shows with the tool; it makes watermelons.
		g.waitFor(() -> watermelon.isVisible() && watermelon.getWidth() < Game.WIDTH, 5);
		g.tap(watermelon);
		assertEquals(Food.AnthillFoodWatermelon, Food.foodType());
		g.drop(450, 250);
		// The food's type is a private field, read from the last food added.
		assertEquals(Food.AnthillFoodWatermelon, g.onGame(() -> Game.get(Food.class, a.foods.lastElement(), "type")));

		// The fifth food on the field switches the tool to the rock and hides the food button.
		for (int i = 0; i < 3; i++)
			g.drop(150 + 150 * i, 600);
		// Two earlier drops plus the three in the loop make five.
		assertEquals(5, (int) g.onGame(() -> a.foods.size()));
		assertEquals(Anthill.AnthillSquashAnts, tool(g, a));
		assertFalse((Boolean) Game.get(AnimateButton.class, strawberry, "showUp"));
		// The strawberries counter counts every drop, the watermelon included, so it also reaches
		// 5.
		assertEquals(5, (int) g.onGame(() -> Game.counter("strawberries")));
	}

	/**
	 * Reads the private current action on the game thread, for comparison with the Anthill action
	 * constants.
	 */
	static int tool(Game g, Anthill a) {
		return g.onGame(() -> (Integer) Game.get(Anthill.class, a, "currentAction"));
	}
}
