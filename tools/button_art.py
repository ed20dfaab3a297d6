#!/usr/bin/env python3
"""Makes the placeholder button images: each a solid shape with its button's word (Pillow; run from the project root).
Shapes: round (rounded rectangle), circle, rect; a width of 0 fits the shape to the word."""
from PIL import Image, ImageDraw, ImageFont

FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'
GREY, DARK, MID, LIGHT = (68, 68, 68), (85, 85, 85), (136, 136, 136), (204, 204, 204)
GREEN, BLUE, RED, AMBER = (51, 170, 68), (51, 85, 204), (204, 51, 51), (170, 136, 51)
TWITTER, FACEBOOK = (30, 136, 229), (59, 89, 152)
BUTTONS = [  # (file, (shape, width, height), colour, word)
    ('standby_button', ('round', 0, 32), GREY, 'Standby'),
    ('tab_fragment_refresh_button', ('round', 0, 32), GREEN, 'Refresh'),
    ('epg_sync', ('round', 0, 32), GREEN, 'Sync'),
    ('touchpad_close', ('round', 0, 32), GREY, 'Close'),
    ('remote_tabs_up', ('rect', 96, 24), LIGHT, 'Remote'),
    ('remote_tabs_down', ('rect', 96, 24), (170, 170, 170), 'Remote'),
    ('remote_voice', ('round', 64, 28), GREY, 'Voice'),
    ('remote_fav', ('round', 64, 28), GREY, 'FAV'),
    ('remote_3d', ('round', 64, 28), (51, 102, 204), '3D'),
    ('icon_follow_me_tv_v2', ('round', 64, 28), MID, 'Follow me'),
    ('icon_follow_me_tv_on_v2', ('round', 64, 28), (51, 204, 51), 'Follow me'),
    ('main_menu_home', ('rect', 96, 96), GREEN, 'Home'),
    ('main_menu_tv', ('rect', 96, 96), BLUE, 'TV'),
    ('main_menu_recordings', ('rect', 96, 96), RED, 'Recordings'),
    ('main_menu_epg', ('rect', 96, 96), BLUE, 'Guide'),
    ('main_menu_portal', ('rect', 96, 96), AMBER, 'Portal'),
    ('main_menu_settings', ('rect', 96, 96), MID, 'Settings'),
    ('main_menu_remote', ('rect', 96, 96), DARK, 'Remote'),
    ('details_menu_back', ('rect', 96, 96), DARK, 'Back'),
    ('details_menu_details', ('rect', 96, 96), GREEN, 'Details'),
    ('details_menu_cast', ('rect', 96, 96), BLUE, 'Cast'),
    ('details_menu_videos', ('rect', 96, 96), RED, 'Videos'),
    ('details_menu_social', ('circle', 96, 96), FACEBOOK, 'Social'),
    ('recording_delete', ('round', 0, 32), RED, 'Delete'),
    ('tweet_close', ('round', 0, 32), DARK, 'Close'),
    ('tweet_send', ('round', 0, 32), TWITTER, 'Send'),
    ('social_twitter', ('round', 0, 32), TWITTER, 'Twitter'),
    ('social_facebook', ('round', 0, 32), FACEBOOK, 'Facebook'),
    ('twitter_search', ('round', 0, 32), TWITTER, 'Search'),
    ('twitter_timeline', ('round', 0, 32), TWITTER, 'Mine'),
    ('twitter_home', ('round', 0, 32), TWITTER, 'Home'),
    ('twitter_tweet', ('round', 0, 32), TWITTER, 'Tweet'),
    ('facebook_back', ('round', 0, 32), FACEBOOK, 'Back'),
    ('facebook_forward', ('round', 0, 32), FACEBOOK, 'Forward'),
    ('facebook_home', ('round', 0, 32), FACEBOOK, 'Home'),
    ('facebook_refresh', ('round', 0, 32), FACEBOOK, 'Refresh'),
    ('video_play', ('round', 0, 32), GREY, 'Play'),
    ('video_pause', ('round', 0, 32), GREY, 'Pause'),
    ('video_stop', ('round', 0, 32), GREY, 'Stop'),
    ('follow_aspect', ('round', 0, 32), GREY, 'Aspect'),
    ('images_on_tv', ('rect', 96, 96), (58, 123, 213), 'Images'),
    ('videos_on_tv', ('rect', 96, 96), (213, 83, 58), 'Videos'),
    ('music_on_tv', ('rect', 96, 96), AMBER, 'Music'),
]


def draw(shape, w, h, colour, word):
    size = min(20, round(h * 0.42))
    if w == 0:
        w = round(ImageFont.truetype(FONT, size).getlength(word)) + h // 2
    room = {'round': w - h // 4, 'circle': w * 0.75, 'rect': w - 8}[shape]
    while ImageFont.truetype(FONT, size).getlength(word) > room:
        size -= 1
    im = Image.new('RGBA', (w, h), colour + (0,))
    d = ImageDraw.Draw(im)
    box = (0, 0, w - 1, h - 1)
    if shape == 'round':
        d.rounded_rectangle(box, h // 4, fill=colour)
    elif shape == 'circle':
        d.ellipse(box, fill=colour)
    else:
        d.rectangle(box, fill=colour)
    light = sum(c * k for c, k in zip(colour, (0.299, 0.587, 0.114))) > 140
    d.text((w / 2, h / 2), word, font=ImageFont.truetype(FONT, size), anchor='mm',
           fill=(34, 34, 34) if light else (255, 255, 255))
    return im.quantize(16, method=Image.Quantize.FASTOCTREE)


for name, (shape, w, h), colour, word in BUTTONS:
    draw(shape, w, h, colour, word).save(f'src/main/res/drawable/{name}.png', optimize=True)
